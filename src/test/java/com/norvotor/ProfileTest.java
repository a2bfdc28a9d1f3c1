/*
 * Checks the profile screen MeHomeActivity and the work-progress screen FaceTaskActivity against
 * the test server. It covers what the profile shows for a user, how its two tabs open works, and
 * how a work's steps change once the server finishes it. submitWork creates a work through the
 * server API, openProfile reaches the profile from home and waits for the user to load, and
 * showTab switches tabs and waits for the expected rows. The server finishes a work only after a
 * delay, which the tests wait out with Thread.sleep. showTab advances the paused main-looper clock
 * so two taps are not taken as one gesture.
 */
package com.norvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvotor.service.entity.UserBean;
import com.norvotor.ui.activity.BandMobileActivity;
import com.norvotor.ui.activity.FaceTaskActivity;
import com.norvotor.ui.activity.FullScreenPlayVideoActivity;
import com.norvotor.ui.activity.HomeActivity;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.activity.MeHomeActivity;
import com.norvotor.ui.activity.SettingActivity;
import com.norvotor.ui.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 12 and 13: the profile (MeHomeActivity) with its two work tabs, and a work's progress (FaceTaskActivity). */
public class ProfileTest extends AppTest {

    /** A face-swap work on video 101 for the user, as PlayVideoActivity would request it. */
    private void submitWork(String token) throws Exception {
        // Uploads face material first, then calls changeface with video 101's clip; the tests then
        // expect this as the user's work with id 1.
        call("uploadTableSentiment", token, "url", "http://localhost/face.mp4", "video_id", "101");
        call("changeface", token, "url", server.baseUrl() + "media/clip/101.mp4");
    }

    private static MeHomeActivity openProfile() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.mine);
        MeHomeActivity me = follow(home, MeHomeActivity.class);
        // 戏精ID: alone is five characters, so a longer text means the user's id has loaded.
        waitUntil(() -> text(me, R.id.xijia_id).length() > 5);
        return me;
    }

    private static RecyclerView showTab(MeHomeActivity me, int tab, int rows) {
        RecyclerView list = me.findViewById(R.id.recycler);
        click(me, tab);
        // Both the adapter count and the laid-out children must match, so the row to be tapped
        // exists on screen.
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        // time passes between two taps (the paused test clock would join them into one gesture)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    private static String steps(FaceTaskActivity task) {
        RecyclerView list = task.findViewById(R.id.recycler);
        // Each work is expected to show three steps.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's from text gets a trailing |, so three rows give a|b|c|.
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.from)).getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void profileShowsTheUserAndOpensReleasedAndUnreleasedWorks() throws Exception {
        String token = logIn("13800000000").getData().getToken();
        submitWork(token);
        MeHomeActivity me = openProfile();
        assertEquals("演示用户", text(me, R.id.name));
        assertTrue(text(me, R.id.age).matches("♂\\d\\d"));
        assertEquals("戏精ID:100000", text(me, R.id.xijia_id));
        assertEquals("双鱼座", text(me, R.id.xingzuo));
        // grde must show the tianshi drawable for this user.
        assertEquals(R.drawable.tianshi, shadowOf(((ImageView) me.findViewById(R.id.grde)).getDrawable()).getCreatedFromResId());
        // unbind stays hidden for a user who has a mobile number.
        assertEquals(View.GONE, me.findViewById(R.id.unbind).getVisibility());

        // The right tab lists the unfinished work, and tapping it opens FaceTaskActivity with the
        // work id under the key WORk_ID.
        tapRow(showTab(me, R.id.right, 1), 0);
        Intent task = shadowOf(me).getNextStartedActivity();
        assertEquals(FaceTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("1", task.getStringExtra("WORk_ID"));

        // Waits longer than the server takes to finish the work, which then leaves the right tab
        // for the left one.
        Thread.sleep(6100);   // the server finishes the work
        showTab(me, R.id.right, 0);
        tapRow(showTab(me, R.id.left, 1), 0);
        Intent play = shadowOf(me).getNextStartedActivity();
        assertEquals(FullScreenPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The finished work plays full screen from the server's work URL under its video's title.
        assertEquals(server.baseUrl() + "media/work/1.mp4", play.getStringExtra("VIDEO_URL"));
        assertEquals("大闹天宫", play.getStringExtra("TITLE"));
        // a tap right after switching tabs, before the tab's reply, opens nothing of the other tab
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tab is switched with a bare performClick and row 0 is tapped at once, before the
        // right tab's reply, so nothing may start.
        me.findViewById(R.id.right).performClick();
        tapRow(me.findViewById(R.id.recycler), 0);
        assertNull(shadowOf(me).getNextStartedActivity());

        // mycenter leads to the settings screen.
        click(me, R.id.mycenter);
        assertEquals(SettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        click(me, R.id.back);
        assertTrue(me.isFinishing());
    }

    @Test
    public void faceTaskShowsTheRemainingTimeThenDone() throws Exception {
        String token = logIn("13900000004").getData().getToken();
        MeHomeActivity me = openProfile();
        // Here the work is submitted after the profile has opened, so it appears only through the
        // tab's own request.
        submitWork(token);
        tapRow(showTab(me, R.id.right, 1), 0);
        FaceTaskActivity task = follow(me, FaceTaskActivity.class);
        assertEquals("制作进度", text(task, R.id.title));
        // While the work runs, the last step shows the matching message with 1 to 6 remaining; the
        // steps text doubles as the failure message.
        assertTrue(steps(task), steps(task).matches(".*正在进行智能匹配,时间预计：[1-6]\\|"));
        Thread.sleep(6100);
        // the newer reply reaches the same screen: its rows, which showed the remaining time, now show done
        task.setData(call("facetask", token, "work_id", "1", "page", "1"));
        idle();
        // After the update, every row shows 制作完成.
        assertTrue(steps(task), steps(task).matches("(制作完成\\|)+"));
        click(task, R.id.back);
        assertTrue(task.isFinishing());
    }

    @Test
    public void noMobileUnknownWorkAndAnEndedSession() throws Exception {
        // a WeChat user without a mobile: ♀ with no age, and the unbind icon leads to binding one
        UserBean wechat = new Gson().fromJson(call("Third_Login", null, "code", "c1", "appid", "a", "platform", "1"), UserBean.class);
        // Storing the third-party login reply with SpUtils makes the app act as that user without
        // the login screen.
        SpUtils.putUserinfo(app(), wechat);
        MeHomeActivity me = openProfile();
        assertEquals("微信用户0001", text(me, R.id.name));
        // This WeChat user shows ♀ with age 0 and 未知 as the star sign.
        assertEquals("♀0", text(me, R.id.age));
        assertEquals("未知", text(me, R.id.xingzuo));
        click(me, R.id.unbind);
        assertEquals(BandMobileActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        // another user's or an unknown work shows no steps
        FaceTaskActivity task = start(FaceTaskActivity.class,
                new Intent(app(), FaceTaskActivity.class).putExtra("WORk_ID", "7").putExtra("COVER_URL", ""));
        // The loading dialog closing marks that the server's reply has arrived.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Work 7 is not this user's, so the list stays empty.
        assertEquals(0, ((RecyclerView) task.findViewById(R.id.recycler)).getAdapter().getItemCount());

        // the session ended elsewhere: the tab shows the server's message, the profile sends to login
        call("Logout", wechat.getData().getToken());
        // The tab's request now carries the ended token, and the server's 请先登录 appears as a
        // snackbar.
        click(me, R.id.right);
        waitUntil(() -> "请先登录".equals(snackbar(me)));
        // A newly opened profile sends the user to LoginActivity once the server rejects the
        // token.
        MeHomeActivity stale = start(MeHomeActivity.class);
        waitUntil(() -> shadowOf(stale).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
    }
}
