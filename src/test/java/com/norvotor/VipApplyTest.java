package com.norvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.norvotor.ui.activity.ApplyToVipActivity;
import com.norvotor.ui.activity.SettingActivity;
import com.norvotor.ui.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 18: the VIP application (ApplyToVipActivity). */
public class VipApplyTest extends AppTest {
    private static final int[] FIELDS = {R.id.content, R.id.content2, R.id.content3, R.id.content4};

    private static String submit(ApplyToVipActivity form, String... values) {
        for (int i = 0; i < values.length; i++) {
            type(form, FIELDS[i], values[i]);
        }
        click(form, R.id.login);
        waitUntil(() -> snackbar(form) != null && !loading());
        String shown = snackbar(form);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the snackbar goes (and a second passes)
        return shown;
    }

    /** Whether the presenter's loading dialog is up (a request is on its way). */
    private static boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void applicationIsSentKeptAndTheScreenCloses() throws Exception {
        logIn("13800000000");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.apply_vip);
        ApplyToVipActivity form = follow(settings, ApplyToVipActivity.class);
        assertEquals("申请Vip", text(form, R.id.title));
        assertEquals("提交申请成功", submit(form, "大闹天宫", "13800000000", "wx_demo", "想第一时间用上新片"));
        assertTrue(form.isFinishing());   // a second after the message
        // the server keeps it: a second one is refused
        assertEquals("已提交过申请，请耐心等待审核",
                submit(start(ApplyToVipActivity.class), "x", "13800000000", "w", "r"));
    }

    @Test
    public void emptyFieldsStopInOrderAndServerRefusalsShowTheirMessage() throws Exception {
        logIn("13900000006");
        ApplyToVipActivity form = start(ApplyToVipActivity.class);
        assertEquals("请先输入你心仪的剧名", submit(form));
        assertEquals("请先输入你的手机号", submit(form, "剧名"));
        assertEquals("请先输入你的微信号", submit(form, "剧名", "13900000006"));
        assertEquals("请先输入你的申请成为Vip的理由", submit(form, "剧名", "13900000006", "wx"));
        assertEquals("请先输入你心仪的剧名", submit(form, "", "13900000006", "wx", "理由"));
        assertEquals("手机号格式不正确", submit(form, "剧名", "1390000", "wx", "理由"));
        assertFalse(form.isFinishing());

        SpUtils.putUserinfo(app(), null);
        assertEquals("请先登录", submit(start(ApplyToVipActivity.class), "剧名", "13900000006", "wx", "理由"));
        click(form, R.id.back);
        assertTrue(form.isFinishing());
    }
}
