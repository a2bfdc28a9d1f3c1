/*
 * Screen with three switches that bind or unbind the signed-in account to WeChat, QQ and Sina. On
 * start it asks the presenter for the bind list, and setBinddata sets each switch from it. Turning
 * a switch on runs that platform's sign-in. WeChat goes through its SDK, and its code comes back
 * as an EventBus MessageEvent; QQ and Sina go through UMShareAPI and umAuthListener. The result is
 * then sent to the presenter. Turning a switch off asks the presenter to unbind the openid stored
 * at that platform's index in the bind list, and the field type tells the callbacks which switch
 * to update.
 */
package com.norvotor.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.OSS;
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
import com.norvotor.service.entity.ThirdBandData;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.presenter.ThirdBindPresenter;
import com.norvotor.service.view.ThirdBindView;
import com.norvotor.ui.util.LogUtils;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;
import com.norvotor.ui.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the view for ThirdBindPresenter, so the presenter's answers arrive as JSON strings in
 * setData, setUnBind, setBinddata and setVideoData.
 */
public class ThirdAccountActivity extends BaseMvpActivity implements ThirdBindView {
    @BindView(R.id.back)
    ImageView back;
    public IWXAPI mIwapi;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rootview)
    ConstraintLayout rootview;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.weixin_switch)
    Switch weixinSwitch;
    @BindView(R.id.rl_account)
    RelativeLayout rlAccount;
    @BindView(R.id.qq_switch)
    Switch qqSwitch;
    @BindView(R.id.rl_help)
    RelativeLayout rlHelp;
    @BindView(R.id.sina_switch)
    Switch sinaSwitch;
    @BindView(R.id.rl_about)
    RelativeLayout rlAbout;
    /**
     * Last bind list from the server, or null until setBinddata runs. Its entries are read by
     * index: 0 is WeChat, 1 is QQ and 2 is Sina, so the list needs at least three entries in that
     * order.
     */
    private ThirdBandData thirdBandData;
    private UserBean storedUser;
    /**
     * Records which switch was clicked last (0 WeChat, 1 QQ, 2 Sina). umAuthListener, setData and
     * setUnBind read it later, so a second click before a reply arrives redirects that reply.
     */
    private int type;
    private UserBean userinfo;
    private ThirdBindPresenter homePresenter;
    private String mTempPhotoPath;
    public static final int CAMERA_REQUEST_CODE = 0x103;
    public static final int GALLERY_REQUEST_CODE = 0x104;
    public static final int SET_AUTOGRAPH = 0x100;
    public static final int SET_NICKNAME = 0x101;
    public static final int SET_OCCUPATION = 0x102;
    private Uri imageUri;
    private PopupWindow popupWindow;
    private PopupWindow photopopupWindow;
    private OSS oss;
    private HashMap<String, String> map;
    private UMShareAPI mShareAPI;
    private UMAuthListener umAuthListener;

    /**
     * Forwards every result to UMShareAPI, which is how QQ and Sina sign-ins reach umAuthListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login);
        ButterKnife.bind(this);
        title.setText("第三方绑定");
        homePresenter = new ThirdBindPresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        // Read from shared preferences; the username from it identifies the account in the
        // bind-list request.
        storedUser = SpUtils.getUserinfo(this);
        homePresenter.get_user_bind("YOUR_WECHAT_APP_ID");
        // The platform codes are "1" for WeChat, "2" for QQ and "3" for Sina throughout this
        // class. storedUser and its data must be non-null here.
        homePresenter.checkBind(storedUser.getData().getUsername(),"YOUR_WECHAT_APP_ID","1");
        // A Switch flips its checked state before the click listener runs, so isChecked is the
        // state the user asked for: checked means bind, unchecked means unbind.
        weixinSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                LogUtils.e(weixinSwitch.isChecked()+"=========");
                if (weixinSwitch.isChecked()) {
                    wxLogin();
                } else if (thirdBandData == null || thirdBandData.getCode() != 0) {
                    weixinSwitch.setChecked(true);   // no bind list yet: nothing to unbind, the toggle goes back
                } else {
                    // Index 0 of the bind list holds the WeChat openid.
                    homePresenter.unBind(thirdBandData.getData().get(0).getOpenid(),"YOUR_WECHAT_APP_ID","1");
                }
            }
        });
        qqSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                if (qqSwitch.isChecked()) {
                    ToastUtils.show(ThirdAccountActivity.this, "已进入三方登录后台");
                    // The sign-in result goes to umAuthListener, which is assigned further down in
                    // onCreate; clicks are only delivered after onCreate returns, so it is set by
                    // then.
                    mShareAPI.getPlatformInfo(ThirdAccountActivity.this, SHARE_MEDIA.QQ, umAuthListener);
                } else if (thirdBandData == null || thirdBandData.getCode() != 0) {
                    qqSwitch.setChecked(true);   // no bind list yet: nothing to unbind, the toggle goes back
                } else {
                    homePresenter.unBind(thirdBandData.getData().get(1).getOpenid(),"YOUR_QQ_APP_ID","2");
                }
            }
        });
        sinaSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                if (sinaSwitch.isChecked()) {
                    ToastUtils.show(ThirdAccountActivity.this, "已进入三方登录后台");
                    mShareAPI.getPlatformInfo(ThirdAccountActivity.this, SHARE_MEDIA.SINA, umAuthListener);
                } else if (thirdBandData == null || thirdBandData.getCode() != 0) {
                    sinaSwitch.setChecked(true);   // no bind list yet: nothing to unbind, the toggle goes back
                } else {
                    homePresenter.unBind(thirdBandData.getData().get(2).getOpenid(),"YOUR_SINA_APP_KEY","3");
                }
            }
        });
        // Needs to be set before any QQ or Sina click, which the end of onCreate guarantees.
        mShareAPI = UMShareAPI.get(this);
        umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                hideLoading();
                LogUtils.e("openid: " + data.get("uid"));
                LogUtils.e("昵称: " + data.get("name"));
                LogUtils.e("头像: " + data.get("iconurl"));
                LogUtils.e("性别: " + data.get("gender"));
                if (type == 1){
                    homePresenter.accountBind2(data.get("uid"),"YOUR_QQ_APP_ID","2");

                }else {
                    homePresenter.accountBind2(data.get("uid"),"YOUR_SINA_APP_KEY","3");

                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                hideLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                hideLoading();
            }
        };
        // Registering lets onMessageEvent receive the WeChat code. It must be paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        String code = event.getMsg();
        if (code != null) {
            homePresenter.accountBind(code,"YOUR_WECHAT_APP_ID","1");
        }
    }

    public void wxLogin() {
        // The SDK handle is recreated and registered on every bind attempt.
        mIwapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mIwapi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the WeChat app no request is sent; only a notice is shown, so the switch stays
        // checked.
        if (mIwapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            mIwapi.sendReq(req);
        } else {
            SnackBarUtils.show(rlAbout, "请先安装微信客户端");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before the presenter is detached, so no late event calls a detached
        // presenter.
        EventBus.getDefault().unregister(this);
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @Override
    public void setData(String msg) {
        UserBean userinfo = new Gson().fromJson(msg, UserBean.class);

        switch (type) {
            case 0:
                setbindView(weixinSwitch,userinfo);

                break;
            case 1:
                setbindView(qqSwitch,userinfo);

                break;
            case 2:

                setbindView(sinaSwitch,userinfo);

                break;
        }
    }

    @Override
    public void setVideoData(String msg) {
        userinfo = new Gson().fromJson(msg, UserBean.class);
    }

    @Override
    public void setUnBind(String msg) {
        userinfo = new Gson().fromJson(msg, UserBean.class);

        switch (type) {
            case 0:
                setUnbindView(weixinSwitch,userinfo);
                break;
            case 1:
                setUnbindView(qqSwitch,userinfo);

                break;
            case 2:
                    setUnbindView(sinaSwitch,userinfo);
                break;
        }
    }
    /**
     * Code 0 confirms the switch is off. Any other code puts it back on, so the switch keeps
     * showing the account as bound.
     */
    public void setUnbindView(Switch switcher,UserBean userinfo){
        if (userinfo.getCode() == 0) {
            switcher.setChecked(false);
            SnackBarUtils.show(rlAbout, "解除绑定成功");
        } else {

            switcher.setChecked(true);
        }
    }
    /**
     * On failure the server's message is shown and the switch goes back off.
     */
    public void setbindView(Switch switcher,UserBean userinfo){
        if (userinfo.getCode() == 0) {
            SnackBarUtils.show(rlAbout, "绑定成功");

        } else {
            SnackBarUtils.show(rlAbout, userinfo.getMsg());
            switcher.setChecked(false);
        }
    }

    @Override
    public void setBinddata(String msg) {
        thirdBandData = new Gson().fromJson(msg, ThirdBandData.class);
        if (thirdBandData.getCode()==0){
            if (thirdBandData.getData().get(0).getIs_bound()==1){
                weixinSwitch.setChecked(false);
            }else {
                weixinSwitch.setChecked(true);
            }
            if (thirdBandData.getData().get(1).getIs_bound()==1){
                qqSwitch.setChecked(false);
            }else {
                qqSwitch.setChecked(true);
            }
            if (thirdBandData.getData().get(2).getIs_bound()==1){
                sinaSwitch.setChecked(false);
            }else {
                sinaSwitch.setChecked(true);
            }
        }else {
            SnackBarUtils.show(rlAbout, thirdBandData.getMsg());
        }
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
