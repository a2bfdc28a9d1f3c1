/*
 * Robolectric tests for the settings, account-security, password-reset and third-party binding
 * screens, run against the test server through AppTest's helpers. Each test stores a user with
 * logIn, drives screens with click and type, takes started screens with follow, and uses waitUntil
 * for replies that come back asynchronously. Checks read snackbars and view text, the user kept by
 * SpUtils, and the server state. The server state is read either by call with a token or by
 * server.lastCode, which gives the last SMS code sent for a mobile and code type.
 */
package com.norvotor;

import static com.norvotor.LoginJobsTest.assertStarted;
import static com.norvotor.LoginJobsTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;

import com.google.gson.Gson;
import com.norvotor.service.entity.UserBean;
import com.norvotor.ui.activity.AccountSafeActivity;
import com.norvotor.ui.activity.ApplyToVipActivity;
import com.norvotor.ui.activity.BandChangeActivity;
import com.norvotor.ui.activity.EditInfoActivity;
import com.norvotor.ui.activity.FindPwdActivity;
import com.norvotor.ui.activity.HomeActivity;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.activity.MeHomeActivity;
import com.norvotor.ui.activity.PwdLoginActivity;
import com.norvotor.ui.activity.SettingActivity;
import com.norvotor.ui.activity.ThirdAccountActivity;
import com.norvotor.ui.activity.VerifyPhoneActivity;
import com.norvotor.ui.util.SpUtils;
import com.norvotor.ui.view.CustomDialog;
import com.norvotor.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 5-8: settings and logout, account and security (mobile change), password reset, third-party binding. */
public class AccountJobsTest extends AppTest {

    /**
     * Token of the stored user; needs a logged-in user.
     */
    private String token() {
        return SpUtils.getUserinfo(app()).getData().getToken();
    }

    @Test
    public void settingsRowsAndLogout() throws Exception {
        // Kept before logout, because logout clears the stored user the token comes from.
        String token = logIn("13800000000").getData().getToken();
        MeHomeActivity me = start(MeHomeActivity.class);
        click(me, R.id.mycenter);
        SettingActivity settings = follow(me, SettingActivity.class);
        click(settings, R.id.edit_info);
        assertStarted(settings, EditInfoActivity.class);
        click(settings, R.id.account_safe);
        assertStarted(settings, AccountSafeActivity.class);
        click(settings, R.id.apply_vip);
        assertStarted(settings, ApplyToVipActivity.class);
        click(settings, R.id.logout);
        // Finishing is the sign that setData saw code 0 in the logout reply.
        waitUntil(settings::isFinishing);
        assertNull(SpUtils.getUserinfo(app()));
        follow(settings, LoginActivity.class);
        // The old token is refused, so logout ended the session on the server as well as on the
        // phone.
        assertTrue(call("getUserInfo", token).contains("请先登录"));
    }

    @Test
    public void logoutRefusedForAnEndedSessionKeepsTheUser() throws Exception {
        logIn("13800000000");
        call("Logout", token());   // ended elsewhere
        SettingActivity settings = start(SettingActivity.class);
        // The screen still holds the user, so its logout goes to the server with an ended token
        // and is refused.
        click(settings, R.id.logout);
        waitUntil(() -> "请先登录".equals(snackbar(settings)));
        // After the refusal, settings stays open and the user is still stored.
        assertFalse(settings.isFinishing());
        assertNotNull(SpUtils.getUserinfo(app()));
    }

    @Test
    public void changeTheMobileAfterVerifyingTheCurrentOne() throws Exception {
        logIn("13800000000");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        // The mobile shows masked, keeping the first three and last four digits: 13800000000
        // becomes "138****0000".
        waitUntil(() -> "138****0000".equals(text(safe, R.id.phonenum)));
        assertEquals("100000", text(safe, R.id.accoundid));
        click(safe, R.id.rl_about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("138****0000", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens verification; idle runs the posted main-thread work first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        VerifyPhoneActivity verify = follow(safe, VerifyPhoneActivity.class);
        // The verification screen fills in the full stored mobile.
        assertEquals("13800000000", text(verify, R.id.phone));
        click(verify, R.id.getcode);
        // Checked right after the tap, without waiting: the snackbar appears before the code
        // reaches the server.
        assertEquals("已发送", snackbar(verify));
        waitUntil(() -> server.lastCode("13800000000", "3") != null);
        // On this screen R.id.pwd takes the SMS code.
        type(verify, R.id.pwd, server.lastCode("13800000000", "3"));
        click(verify, R.id.login);
        waitUntil(() -> "校验成功".equals(snackbar(verify)));
        BandChangeActivity change = follow(verify, BandChangeActivity.class);
        type(change, R.id.phone, "13812345678");
        click(change, R.id.getcode);
        waitUntil(() -> "已发送".equals(snackbar(change)));
        type(change, R.id.pwd, server.lastCode("13812345678", "3"));
        click(change, R.id.login);
        waitUntil(() -> "更换成功".equals(snackbar(change)));
        // The next screen starts after a delay, so 1000 ms pass before it is followed.
        later(1000);
        AccountSafeActivity after = follow(change, AccountSafeActivity.class);
        waitUntil(() -> "138****5678".equals(text(after, R.id.phonenum)));
        // The stored user carries the new mobile, as the server does.
        assertEquals("13812345678", SpUtils.getUserinfo(app()).getData().getMobile());
    }

    @Test
    public void verifyAndChangeRefusals() throws Exception {
        logIn("13800000000");
        VerifyPhoneActivity verify = start(VerifyPhoneActivity.class);
        click(verify, R.id.login);
        assertEquals("请先输入验证码", snackbar(verify));
        click(verify, R.id.getcode);
        waitUntil(() -> server.lastCode("13800000000", "3") != null);
        click(verify, R.id.getcode);   // again during the countdown: still one countdown, started again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restarted at 59s, the label reads "58s" one second later.
        assertEquals("58s", text(verify, R.id.getcode));
        // Types a code that cannot match: "111111" if the real one is "000000", else "000000".
        type(verify, R.id.pwd, "000000".equals(server.lastCode("13800000000", "3")) ? "111111" : "000000");
        click(verify, R.id.login);
        waitUntil(() -> "验证码错误".equals(snackbar(verify)));
        // A wrong code opens no next screen.
        assertNull(shadowOf(verify).getNextStartedActivity());
        logIn("13900000001");   // another account holds this mobile
        // Logging back in makes 13800000000 the stored user for the change attempt.
        logIn("13800000000");
        BandChangeActivity change = start(BandChangeActivity.class);
        click(change, R.id.getcode);
        // An empty mobile is refused on the screen, with no wait.
        assertEquals("请先输入手机号", snackbar(change));
        type(change, R.id.phone, "139000");
        click(change, R.id.getcode);
        // A six-digit number fails the format check, and the button keeps its label, so no
        // countdown started.
        waitUntil(() -> "手机号格式不正确".equals(snackbar(change)));
        assertEquals("获取验证码", text(change, R.id.getcode));
        type(change, R.id.phone, "13900000001");
        click(change, R.id.login);
        // With a mobile but no code typed, the refusal is immediate.
        assertEquals("请先输入密码", snackbar(change));
        click(change, R.id.getcode);
        waitUntil(() -> server.lastCode("13900000001", "3") != null);
        type(change, R.id.pwd, server.lastCode("13900000001", "3"));
        click(change, R.id.login);
        waitUntil(() -> "该手机号已被其他账号绑定".equals(snackbar(change)));
        // After the refusal, the server still has the old mobile on this account.
        assertTrue(call("getUserInfo", token()).contains("\"mobile\":\"13800000000\""));
    }

    @Test
    public void resetThePasswordThenLogInWithIt() throws Exception {
        logIn("13800000000");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        click(safe, R.id.rl_reset);
        FindPwdActivity reset = follow(safe, FindPwdActivity.class);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown instanceof CustomDialog);   // no "go back" dialog with TRUE
        assertEquals("13800000000", text(reset, R.id.phone));
        click(reset, R.id.getcode);
        // The countdown starts at 59s as soon as the button is tapped.
        assertEquals("59s", text(reset, R.id.getcode));
        waitUntil(() -> server.lastCode("13800000000", "2") != null);
        type(reset, R.id.pwd, server.lastCode("13800000000", "2"));
        // Here R.id.pwd takes the SMS code and R.id.code takes the new password.
        type(reset, R.id.code, "newpass1");
        click(reset, R.id.login);
        waitUntil(() -> "重置成功,需要重新登陆!".equals(snackbar(reset)));
        later(1000);
        // After the success message and the delay, the screen finishes and HomeActivity starts.
        assertTrue(reset.isFinishing());
        assertStarted(reset, HomeActivity.class);
        PwdLoginActivity pwd = start(PwdLoginActivity.class);
        type(pwd, R.id.phone, "13800000000");
        type(pwd, R.id.pwd, "123456");
        click(pwd, R.id.login);
        // The old password 123456 is now refused, so the reset took effect on the server.
        waitUntil(() -> "账号或密码错误".equals(snackbar(pwd)));
        type(pwd, R.id.pwd, "newpass1");
        click(pwd, R.id.login);
        // PwdLoginActivity finishes only on code 0.
        waitUntil(pwd::isFinishing);
    }

    @Test
    public void resetRefusals() throws Exception {
        logIn("13800000000");
        // Opened with TRUE and a logged-in user, so the mobile comes from the stored user.
        FindPwdActivity reset = start(FindPwdActivity.class, new android.content.Intent(app(), FindPwdActivity.class).putExtra("TRUE", true));
        click(reset, R.id.login);
        // The fields are checked one by one, code before password, and each is refused on the
        // screen.
        assertEquals("请先输入验证码", snackbar(reset));
        type(reset, R.id.pwd, "123456");
        click(reset, R.id.login);
        assertEquals("请先输入密码", snackbar(reset));
        type(reset, R.id.code, "newpass1");
        click(reset, R.id.login);
        // Both fields are filled but no code was requested, so the server refuses.
        waitUntil(() -> "请先获取验证码".equals(snackbar(reset)));
        click(reset, R.id.getcode);
        waitUntil(() -> server.lastCode("13800000000", "2") != null);
        type(reset, R.id.pwd, server.lastCode("13800000000", "2"));
        type(reset, R.id.code, "abc");
        click(reset, R.id.login);
        waitUntil(() -> "密码至少6位".equals(toast()));   // reset_pwd's refusal is a toast; the screen stays
        later(1000);
        assertFalse(reset.isFinishing());
        // The refused reset left the password at 123456.
        assertTrue(call("Login", null, "account", "13800000000", "pwd", "123456").contains("\"code\":0"));
        // The cast fixes which putUserinfo signature the null goes to; no user is stored
        // afterwards.
        SpUtils.putUserinfo(app(), (UserBean) null);
        FindPwdActivity loggedOut = start(FindPwdActivity.class, new android.content.Intent(app(), FindPwdActivity.class).putExtra("TRUE", true));
        click(loggedOut, R.id.getcode);
        // With no stored user the mobile field stays empty, so asking for a code is refused at
        // once.
        assertEquals("请先输入手机号", snackbar(loggedOut));
    }

    @Test
    public void bindAndUnbindThirdPartyAccounts() throws Exception {
        LoginActivity qqLogin = LoginJobsTest.loginScreen();   // this phone's QQ user gets its own account
        click(qqLogin, R.id.qq);
        waitUntil(qqLogin::isFinishing);
        EventBus.getDefault().unregister(qqLogin);   // as its onDestroy would
        logIn("13800000000");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        click(safe, R.id.rl_autograph);
        ThirdAccountActivity third = follow(safe, ThirdAccountActivity.class);
        Switch wx = third.findViewById(R.id.weixin_switch), qq = third.findViewById(R.id.qq_switch),
                sina = third.findViewById(R.id.sina_switch);
        // With no Sina account bound yet, the Sina bind succeeds.
        click(sina);
        waitUntil(() -> "绑定成功".equals(snackbar(third)));
        assertTrue(sina.isChecked());
        click(qq);
        // The QQ user is already bound to the account made above, so the bind is refused and the
        // switch goes back off.
        waitUntil(() -> "该QQ已绑定其他账号".equals(snackbar(third)));
        assertFalse(qq.isChecked());
        click(wx);
        // Shown at once, since the test device has no WeChat client.
        assertEquals("请先安装微信客户端", snackbar(third));
        // A WeChat answer delivered through WXEntryActivity finishes the bind, and the message
        // shows on the still-open binding screen.
        start(WXEntryActivity.class, LoginJobsTest.fromWeChat("auth9", 0));
        waitUntil(() -> "绑定成功".equals(snackbar(third)));
        click(safe, R.id.rl_autograph);
        ThirdAccountActivity again = follow(safe, ThirdAccountActivity.class);
        Switch wx2 = again.findViewById(R.id.weixin_switch), sina2 = again.findViewById(R.id.sina_switch);
        // A fresh screen loads the bind list from the server: WeChat and Sina on, QQ off.
        waitUntil(() -> wx2.isChecked() && sina2.isChecked());
        assertFalse(((Switch) again.findViewById(R.id.qq_switch)).isChecked());
        click(sina2);
        // Turning a bound switch off unbinds it.
        waitUntil(() -> "解除绑定成功".equals(snackbar(again)));
        assertFalse(sina2.isChecked());
    }

    @Test
    public void bindingRefusals() throws Exception {
        logIn("13800000000");
        // Bound on the server directly, so the screen must show Sina on after loading.
        call("accountBind2", token(), "uid", "sina-1", "appid", "x", "platform", "3");
        ThirdAccountActivity third = start(ThirdAccountActivity.class);
        Switch sina = third.findViewById(R.id.sina_switch);
        waitUntil(sina::isChecked);
        call("unBind", token(), "openid", "sina-1", "appid", "x", "platform", "3");   // unbound elsewhere
        click(sina);
        waitUntil(sina::isChecked);   // the server refused: the switch goes back on
        call("Logout", token());
        ThirdAccountActivity ended = start(ThirdAccountActivity.class);
        // With the session ended, loading the bind list is refused with the server's message.
        waitUntil(() -> "请先登录".equals(snackbar(ended)));
        Switch wx = ended.findViewById(R.id.weixin_switch);
        click(wx);   // on: WeChat is not installed
        click(wx);   // off with no bind list: nothing to unbind, the switch goes back
        assertTrue(wx.isChecked());
        // a WeChat user has no mobile: the account screen shows the account and no number
        UserBean wechat = new Gson().fromJson(call("Third_Login", null, "code", "c1", "appid", "a", "platform", "1"), UserBean.class);
        // Storing this reply makes the WeChat user the logged-in one.
        SpUtils.putUserinfo(app(), wechat);
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        // Without a mobile, the account row shows the username and the number row stays empty.
        waitUntil(() -> text(safe, R.id.accoundid).equals(wechat.getData().getUsername()));
        assertEquals("", text(safe, R.id.phonenum));
    }
}
