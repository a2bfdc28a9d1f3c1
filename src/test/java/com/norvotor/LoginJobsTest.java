/*
 * Runs each login path of the app against the stub server: SMS code, password, WeChat, QQ and
 * Weibo, plus the mobile-binding screen a new user is sent to. Codes are read back with
 * server.lastCode, keyed by mobile and a type string, 1 for login and 3 for binding here. The
 * stored user is read back through SpUtils. fromWeChat builds the intent WeChat would send to
 * WXEntryActivity. returnResult hands a finished screen's result to the login screen, and later
 * moves the main looper's clock forward.
 */
package com.norvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norvotor.ui.activity.BandMobileActivity;
import com.norvotor.ui.activity.FindPwdActivity;
import com.norvotor.ui.activity.HomeActivity;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.activity.PwdLoginActivity;
import com.norvotor.ui.util.SpUtils;
import com.norvotor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 1-4: SMS-code, password, WeChat, QQ and Weibo login, and the new user's mobile binding. */
public class LoginJobsTest extends AppTest {

    static void later(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due in that
        // span, such as countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String username() {
        return SpUtils.getUserinfo(app()).getData().getUsername();
    }

    static void assertStarted(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // after the one checked before.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The login screen, its permission request (onCreate) answered. */
    static LoginActivity loginScreen() {
        LoginActivity login = start(LoginActivity.class);
        // Each call removes one started intent, so this loop drains everything started during
        // onCreate. Later follow and assertStarted calls then see only what comes after.
        while (shadowOf(login).getNextStartedActivity() != null) { }
        return login;
    }

    /** What WeChat starts after an auth request: the SendAuth.Resp bundle in WeChat's message envelope. */
    static Intent fromWeChat(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The checksum is computed over this content string and the same SDK version and package
        // that are put in the extras beside it, so all three must change together.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
    }

    @Test
    public void smsCodeLoginStoresTheUserAndOpensHome() {
        LoginActivity login = loginScreen();
        type(login, R.id.phone, "13800000000");
        click(login, R.id.getcode);
        // The send is confirmed by a toast. The button then counts down from 59s, and after 60 s
        // of looper time it reads 获取验证码 again.
        waitUntil(() -> "已发送".equals(toast()));
        assertEquals("已发送（59s）", text(login, R.id.getcode));
        // Typing the code is enough: with no button press, the screen logs in, finishes and starts
        // the home screen.
        type(login, R.id.code, server.lastCode("13800000000", "1"));
        waitUntil(login::isFinishing);
        assertEquals("100000", username());
        follow(login, HomeActivity.class);
        later(60000);
        assertEquals("获取验证码", text(login, R.id.getcode));
    }

    @Test
    public void smsLoginRefusals() {
        LoginActivity login = loginScreen();
        click(login, R.id.getcode);
        assertEquals("请先输入手机号", toast());
        type(login, R.id.phone, "1380000");
        click(login, R.id.getcode);
        waitUntil(() -> "手机号格式不正确".equals(toast()));
        assertEquals("获取验证码", text(login, R.id.getcode));
        type(login, R.id.phone, "13800000000");
        click(login, R.id.getcode);
        waitUntil(() -> "已发送".equals(toast()));
        // Picks a code sure to differ from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(login, R.id.code, "000000".equals(server.lastCode("13800000000", "1")) ? "111111" : "000000");
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(SpUtils.getUserinfo(app()));
        // an unknown mobile makes its account at once and goes home (setVideoData has no new-user branch)
        type(login, R.id.phone, "13912345678");
        click(login, R.id.getcode);
        // Waits on the server's record of the code rather than on a toast, so the code is known
        // before it is typed.
        waitUntil(() -> server.lastCode("13912345678", "1") != null);
        type(login, R.id.code, server.lastCode("13912345678", "1"));
        waitUntil(login::isFinishing);
        assertEquals("13912345678", SpUtils.getUserinfo(app()).getData().getMobile());
        assertStarted(login, HomeActivity.class);
    }

    @Test
    public void passwordLoginFromTheLoginScreen() {
        LoginActivity login = loginScreen();
        click(login, R.id.pwdlogin);
        // Backing out of the password screen without logging in returns a result that leaves the
        // login screen open.
        PwdLoginActivity back = follow(login, PwdLoginActivity.class);
        click(back, R.id.back);
        returnResult(login, back);
        assertFalse(login.isFinishing());   // no login: the login screen stays
        click(login, R.id.pwdlogin);
        PwdLoginActivity pwd = follow(login, PwdLoginActivity.class);
        type(pwd, R.id.phone, "13800000000");
        type(pwd, R.id.pwd, "123456");
        click(pwd, R.id.login);
        // A successful password login finishes its own screen and starts home. Handing its result
        // back then finishes the login screen.
        waitUntil(pwd::isFinishing);
        assertEquals("100000", username());
        follow(pwd, HomeActivity.class);
        returnResult(login, pwd);
        assertTrue(login.isFinishing());    // and stops listening for WeChat codes
    }

    /** Hands the finished screen's result to the login screen that started it, as the system does. */
    static void returnResult(LoginActivity login, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(login).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    @Test
    public void passwordLoginRefusalsUsernameAndForgottenPassword() {
        PwdLoginActivity pwd = start(PwdLoginActivity.class);
        click(pwd, R.id.login);
        // Checks run in order: the mobile first, then the password, then the server's answer for a
        // wrong password.
        assertEquals("请先输入手机号", snackbar(pwd));
        type(pwd, R.id.phone, "100000");
        click(pwd, R.id.login);
        assertEquals("请先输入密码", snackbar(pwd));
        type(pwd, R.id.pwd, "654321");
        click(pwd, R.id.login);
        waitUntil(() -> "账号或密码错误".equals(snackbar(pwd)));
        assertNull(SpUtils.getUserinfo(app()));
        type(pwd, R.id.pwd, "123456");   // the username is an account too
        click(pwd, R.id.login);
        waitUntil(pwd::isFinishing);
        assertEquals("13800000000", SpUtils.getUserinfo(app()).getData().getMobile());
        assertStarted(pwd, HomeActivity.class);
        click(pwd, R.id.findpwd);
        FindPwdActivity find = follow(pwd, FindPwdActivity.class);
        // The newest dialog is the one the find-password screen shows as it starts. Its positive
        // button closes that screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请返回上一页使用手机验证码登陆?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(find.isFinishing());
    }

    @Test
    public void weChatLoginOfANewUserWhoThenBindsAMobile() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.weixin);
        // Without WeChat installed the button only warns, so WeChat's answer is simulated by
        // starting WXEntryActivity directly.
        assertEquals("请先安装微信客户端", snackbar(login));
        WXEntryActivity wx = start(WXEntryActivity.class, fromWeChat("auth7", BaseResp.ErrCode.ERR_OK));
        // WXEntryActivity closes once it has passed the code on. The login screen then logs in
        // and, for this new account, opens the binding screen.
        assertTrue(wx.isFinishing());
        waitUntil(login::isFinishing);
        String token = SpUtils.getUserinfo(app()).getData().getToken();
        BandMobileActivity band = follow(login, BandMobileActivity.class);
        type(band, R.id.phone, "13711112222");
        click(band, R.id.getcode);
        waitUntil(() -> "已发送".equals(toast()));
        // The binding screen's countdown shows only the seconds, 59s, without the 已发送 prefix used
        // on the login screen.
        assertEquals("59s", text(band, R.id.getcode));
        // The bind code, of type 3, goes in the field with id pwd.
        type(band, R.id.pwd, server.lastCode("13711112222", "3"));
        click(band, R.id.login);
        waitUntil(() -> "绑定成功".equals(snackbar(band)));
        // A second of looper time passes before the home screen is looked for, so anything the
        // screen posted for later has run.
        later(1000);
        follow(band, HomeActivity.class);
        // Asked directly with the WeChat user's token, the server now holds the bound mobile.
        assertTrue(call("getUserInfo", token).contains("\"mobile\":\"13711112222\""));
    }

    @Test
    public void weChatAnswersAndMobileBindingRefusals() throws Exception {
        LoginActivity login = loginScreen();
        // An ActivityController keeps this screen so that a second answer can be delivered to it
        // through newIntent.
        ActivityController<WXEntryActivity> answers = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat("auth8", BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        assertTrue(answers.get().isFinishing());   // a cancel closes the screen too
        answers.newIntent(fromWeChat("", BaseResp.ErrCode.ERR_OK));   // the next answer comes to the same screen
        // An OK answer with an empty code is refused with a Snackbar on the login screen and
        // stores no user.
        waitUntil(() -> "微信授权失败".equals(snackbar(login)));
        assertNull(SpUtils.getUserinfo(app()));
        // The code auth8, first sent with a cancel, now logs in on a fresh screen as a new user
        // and leads to binding.
        start(WXEntryActivity.class, fromWeChat("auth8", BaseResp.ErrCode.ERR_OK));
        waitUntil(login::isFinishing);
        BandMobileActivity band = follow(login, BandMobileActivity.class);
        click(band, R.id.getcode);
        assertEquals("请先输入手机号", snackbar(band));
        type(band, R.id.phone, "1371111");
        click(band, R.id.getcode);
        waitUntil(() -> "手机号格式不正确".equals(toast()));
        // 13800000000 already belongs to the password-login account. Login without a code is
        // refused before any request; once a code is entered, the server refuses the bind itself.
        type(band, R.id.phone, "13800000000");
        click(band, R.id.login);
        assertEquals("请先输入验证码", snackbar(band));
        click(band, R.id.getcode);
        waitUntil(() -> server.lastCode("13800000000", "3") != null);
        type(band, R.id.pwd, server.lastCode("13800000000", "3"));
        click(band, R.id.login);
        waitUntil(() -> "该手机号已被其他账号绑定".equals(snackbar(band)));
        // A different number for which no code was fetched is refused with 请先获取验证码, even though
        // the field still holds the earlier code.
        type(band, R.id.phone, "13711113333");
        click(band, R.id.login);
        waitUntil(() -> "请先获取验证码".equals(snackbar(band)));
        click(band, R.id.save);   // 跳过
        assertTrue(band.isFinishing());
        assertStarted(band, HomeActivity.class);
    }

    @Test
    public void qqAndWeiboLoginKeepOneAccountPerPlatformUser() {
        // The first QQ login makes a new account and goes to binding. A second QQ login finds the
        // same account and goes home. Weibo gets a different, new account, so it binds.
        LoginActivity qq = loginScreen();
        click(qq, R.id.qq);
        waitUntil(qq::isFinishing);
        String qqUser = username();
        follow(qq, BandMobileActivity.class);
        LoginActivity again = loginScreen();
        click(again, R.id.qq);
        waitUntil(again::isFinishing);
        assertEquals(qqUser, username());
        assertStarted(again, HomeActivity.class);
        LoginActivity weibo = loginScreen();
        click(weibo, R.id.weibo);
        waitUntil(weibo::isFinishing);
        assertNotEquals(qqUser, username());
        assertStarted(weibo, BandMobileActivity.class);
    }
}
