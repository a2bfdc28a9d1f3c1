/*
 * Changes the account's bound mobile number in two steps. The getcode tap asks
 * HomePresenter.getBandCode for an SMS code, and the login tap sends the number and code to
 * change_mobile. The presenter answers the code request through setVideoData, which on success
 * starts a 60-second countdown on the getcode text. It answers the change through setData, which
 * on success returns to AccountSafeActivity. The countdown lives in count and mHandler, shared
 * between setVideoData, the handler and onDestroy.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.util.SnackBarUtils;

public class BandChangeActivity extends BaseMvpActivity implements MyView {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.getcode)
    TextView getcode;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.textView5)
    TextView textView5;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.login)
    ImageView login;
    private HomePresenter homePresenter;

    /**
     * Seconds left on the resend countdown; set to 60 by setVideoData and lowered by each handler
     * tick.
     */
    private int count;
    /**
     * Created during activity construction on the main thread, so ticks run there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick lowers count and reposts itself one second later until count hits 0.
                // From count = 60 the first tick shows 59s at once, later ticks show 58s down to
                // 1s, and the 60th tick, about 59 seconds in, restores the label.
                case 0:
                    count--;
                    if (count <= 0) {
                        getcode.setText("获取验证码");
                        getcode.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        getcode.setText(count + "s");
                        getcode.setTextColor(getResources().getColor(R.color.gray_light));
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    String s = (String) msg.obj;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_change);
        ButterKnife.bind(this);
        title.setVisibility(View.GONE);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        homePresenter.detachView();
        homePresenter.onStop();
        // Drops any pending tick so none runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setData(String json) {
        UserBean userinfo = new Gson().fromJson(json, UserBean.class);
        if (userinfo.getCode() == 0) {
            SnackBarUtils.show(phone, "更换成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // AccountSafeActivity reloads user info on resume, so it shows the new number.
                    start(AccountSafeActivity.class);
                    finish();
                }
            }, 1000);
        } else {
            SnackBarUtils.show(phone, userinfo.getMsg());
        }
    }

    @Override
    public void setVideoData(String json) {
        UserBean userBean = new Gson().fromJson(json, UserBean.class);
        if (userBean.getCode() == 0) {
            count = 60;
            mHandler.removeMessages(0);   // one countdown at a time: a new send restarts it
            mHandler.sendEmptyMessage(0);
            SnackBarUtils.show(phone, "已发送");
        } else {
            SnackBarUtils.show(phone, userBean.getMsg());
        }

    }

    @OnClick({R.id.back, R.id.login, R.id.getcode})
    public void onClick(View view) {
        // Reassigned from the phone field in each branch that needs it.
        String phonenum = "";
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getcode:
                phonenum = phone.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    SnackBarUtils.show(phone, "请先输入手机号");
                } else {
                    // The same "3" argument is sent by BandMobileActivity's code request.
                    homePresenter.getBandCode(phonenum, "3");
                }
                break;

            case R.id.login:
                phonenum = phone.getText().toString();
                String smsCode = pwd.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    SnackBarUtils.show(phone, "请先输入手机号");
                } else {
                    if (TextUtils.isEmpty(smsCode)) {
                        SnackBarUtils.show(phone, "请先输入密码");
                    } else {
                        // The pwd field's text is sent as the SMS code.
                        homePresenter.change_mobile(phonenum, smsCode);
                    }
                }
                break;
        }
    }
}
