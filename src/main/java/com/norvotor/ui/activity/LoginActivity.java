/*
 * Runs the login screen, which offers three routes: an SMS code for a typed phone number, a
 * password screen opened for a result, and third-party sign-in. Taps go to the LoginPresenter,
 * whose replies come back through the LoginView callbacks. setBinddata starts a 60-second
 * countdown on the getcode label, while setData and setVideoData parse a UserBean, save it with
 * SpUtils and open the next screen. QQ and Weibo sign-in run through UMShareAPI and
 * umAuthListener, WeChat sign-in is sent from wxLogin, and onMessageEvent passes any MessageEvent
 * code to the presenter's WeChat login. The type field tells umAuthListener which platform was
 * tapped.
 */
package com.norvotor.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.service.entity.MessageEvent;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.presenter.LoginPresenter;
import com.norvotor.service.view.LoginView;
import com.norvotor.ui.util.LogUtils;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;
import com.norvotor.ui.util.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseMvpActivity implements LoginView {
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.pwdlogin)
    TextView pwdlogin;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.getcode)
    TextView getcode;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.qq)
    ImageView qq;
    @BindView(R.id.weixin)
    ImageView weixin;
    @BindView(R.id.weibo)
    ImageView weibo;
    private LoginPresenter homePresenter;
    /**
     * Seconds left in the resend countdown; setBinddata sets it to 60 and each handler tick takes
     * one off.
     */
    private int count;
    /**
     * Number captured at the last getcode tap. The code watcher sends this value, not the field's
     * current text, so it is null until getcode has been tapped with a non-empty number.
     */
    private String phonenum;
    public IWXAPI mIwapi;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may touch views. Each what-0 message is one tick that queues the
     * next one a second later.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Trace: setBinddata sets 60 and sends at once, so the first tick shows 59s;
                    // ticks run a second apart down to 1s, and the tick that brings count to 0
                    // restores the label and queues nothing more.
                    count--;
                    if (count <= 0) {
                        getcode.setText("获取验证码");
                        getcode.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        getcode.setText("已发送（" + count + "s）");
                        getcode.setTextColor(getResources().getColor(R.color.gray_light));
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Runtime permission requests exist only from API 23; older versions grant them at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
            ActivityCompat.requestPermissions(this, mPermissionList, 123);
        }
        // The view must be attached before any presenter call, since replies come back through it.
        homePresenter = new LoginPresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String smsCode = editable.toString();
                // Sends each time an edit leaves exactly six characters, including deleting down
                // from seven; any other length does nothing.
                if (smsCode.length() == 6) {
                    homePresenter.SmsLogin(phonenum, smsCode);
                }
            }
        });

        // One listener serves both the QQ and Weibo taps, and the type field tells them apart.
        mShareAPI = UMShareAPI.get(this);
        umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                hideLoading();
                LogUtils.e("openid: " + data.get("uid"));
                LogUtils.e("昵称: " + data.get("name"));
                LogUtils.e("头像: " + data.get("iconurl"));
                LogUtils.e("性别: " + data.get("gender"));
                // The qq tap sets type 1; any other type, here 2 from the weibo tap, takes the
                // else branch. The third argument, "2" or "3", names the platform to the
                // presenter, with "1" used for WeChat in onMessageEvent.
                if (type == 1) {
                    homePresenter.Third_Login2(data.get("uid"), "YOUR_QQ_APP_ID", "2");
                } else {
                    homePresenter.Third_Login2(data.get("uid"), "YOUR_WEIBO_APP_KEY", "3");
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Loading is hidden on every outcome, so the spinner shown on the tap never stays
                // up.
                hideLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                hideLoading();
            }
        };
        // Paired with the unregister in onDestroy, so events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so the QQ or Weibo sign-in started by
        // getPlatformInfo can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A password login that reports RESULT_OK closes this screen as well; any other result
        // leaves it open.
        if (requestCode == PWD_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 0x200 is 512.
     */
    private static final int PWD_LOGIN_REQUEST_CODE = 0x200;

    private UMAuthListener umAuthListener;
    private UMShareAPI mShareAPI;

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        String code = event.getMsg();
        if (code != null) {
            homePresenter.Third_Login(code, "YOUR_WECHAT_APP_ID", "1");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        homePresenter.detachView();
        homePresenter.onStop();
        // Drops any queued countdown tick so none fires after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the third-party login result, where code 0 means success. User info is saved
     * before either branch. New users go to BandMobileActivity and others go to HomeActivity.
     * finish keeps Back from returning to login.
     */
    @Override
    public void setData(String msg) {
        UserBean userBean = new Gson().fromJson(msg, UserBean.class);
        if (userBean.getCode() == 0) {
            if (userBean.getData().isIs_new()) {
                SpUtils.putUserinfo(this, userBean);
                start(BandMobileActivity.class);
                finish();
            } else {
                SpUtils.putUserinfo(this, userBean);
                start(HomeActivity.class);
                finish();
            }
        } else {
            SnackBarUtils.showLong(phone, userBean.getMsg());
        }
    }

    @Override
    public void setVideoData(String msg) {
        // Code 0 saves the user and opens HomeActivity with no new-user check, unlike setData; any
        // other code shows the server message in a toast.
        UserBean userBean = new Gson().fromJson(msg, UserBean.class);
        if (userBean.getCode() == 0) {
            SpUtils.putUserinfo(this, userBean);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            ToastUtils.show(this, userBean.getMsg());
        }
    }

    @Override
    public void setUnBind(String msg) {

    }

    @Override
    public void setBinddata(String data) {
        UserBean userBean = new Gson().fromJson(data, UserBean.class);
        if (userBean.getCode() == 0) {
            count = 60;
            mHandler.removeMessages(0);   // one countdown at a time: a new send restarts it
            mHandler.sendEmptyMessage(0);
            ToastUtils.show(this, "已发送");
        } else {
            ToastUtils.show(this, userBean.getMsg());
        }
    }

    public void wxLogin() {
        // A new IWXAPI is created and the app id registered on every call, before any request is
        // sent.
        mIwapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mIwapi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the WeChat app installed only a snackbar shows and no request is sent.
        if (mIwapi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state string is sent with the auth request so the reply can be matched to it.
            req.state = "diandi_wx_login";
            mIwapi.sendReq(req);
        } else {
            SnackBarUtils.show(phone, "请先安装微信客户端");
        }
    }

    /**
     * Set on each sign-in tap: 0 WeChat, 1 QQ, 2 Weibo. Only umAuthListener reads it.
     */
    private int type;

    @OnClick({R.id.getcode, R.id.back, R.id.pwdlogin, R.id.qq, R.id.weixin, R.id.weibo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcode:
                // The text is not trimmed, so a field holding only spaces passes the empty check.
                phonenum = phone.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtils.show(this, "请先输入手机号");
                    return;
                }
                homePresenter.getCode(phonenum, "1");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.pwdlogin:
                // Started for a result so onActivityResult can close this screen after a
                // successful password login.
                startActivityForResult(new Intent(this, PwdLoginActivity.class), PWD_LOGIN_REQUEST_CODE);
                break;
            case R.id.qq:
                type = 1;
                // Loading is shown before getPlatformInfo, and each umAuthListener callback hides
                // it.
                showLoading("加载中..");
                ToastUtils.show(this, "已进入三方登录后台");
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.weixin:
                type = 0;
                wxLogin();
                break;
            case R.id.weibo:
                showLoading("加载中..");
                ToastUtils.show(this, "已进入三方登录后台");
                type = 2;
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, umAuthListener);
                break;
        }
    }
}
