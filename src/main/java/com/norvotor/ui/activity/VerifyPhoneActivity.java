/*
 * Checks the saved phone number with an SMS code and, once it is confirmed, opens
 * BandChangeActivity. Tapping getcode asks HomePresenter for a code with type "3" and starts a
 * 60-second countdown on the button, driven by mHandler. Login sends the number together with the
 * code typed in pwd, and setData reads the reply. The presenter is attached in onCreate and
 * detached in onDestroy, which also removes any pending countdown messages.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norvotor.ui.util.SpUtils;

public class VerifyPhoneActivity extends BaseMvpActivity implements MyView {

    private HomePresenter homePresenter;
    /**
     * Seconds left in the resend countdown: set to 60 on each send and lowered by one on each
     * tick.
     */
    private int count;

    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.getcode)
    TextView getcode;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.login)
    ImageView login;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.textView5)
    TextView textView5;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.ll)
    LinearLayout ll;
    private String phonenum;


    /**
     * Message 0 is one countdown tick. It lowers count and schedules the next tick in 1000 ms
     * until count reaches 0, then restores the button label and its white color. E.g. after a send
     * the label reads 59s, 58s, and so on down to 1s, then returns to its original text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
            }
        }
    };
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        ButterKnife.bind(this);
        title.setVisibility(View.GONE);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();

        getIntent().getBooleanExtra("TRUE", false);
        UserBean userbeansave = SpUtils.getUserinfo(this);//若以前保存了用户信息才显示手机号
        if (userbeansave != null) {
            // The shown number is what both requests send, so if no user was saved the field stays
            // empty and both actions stop at the empty-number check.
            phone.setText(userbeansave.getData().getMobile());
        }

        textView5.setText("验证当前手机号");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
        // Drops pending ticks so the handler no longer updates getcode after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }


    @OnClick({R.id.getcode, R.id.login, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcode:
                phonenum = phone.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    SnackBarUtils.show(phone, "请先输入手机号");
                    return;
                }
                //倒计时
                homePresenter.getCode(phonenum, "3");
                // Resetting count before the first tick makes the label start at 59s.
                count = 60;
                mHandler.removeMessages(0);   // one countdown at a time: a new send restarts it
                mHandler.sendEmptyMessage(0);
                SnackBarUtils.show(phone, "已发送");
                break;
            case R.id.login:
                phonenum = phone.getText().toString();
                // The code entered in pwd is what gets validated and sent.
                smsCode = pwd.getText().toString();//填写的验证码
                if (TextUtils.isEmpty(phonenum)) {
                    SnackBarUtils.show(phone, "请先输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    SnackBarUtils.show(phone, "请先输入验证码");
                    return;
                }
                // The result comes back through setData.
                homePresenter.verify_bandmobile(phonenum,smsCode);


                break;
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Parses the reply as UserBean. Code 0 reports success and opens BandChangeActivity; any other
     * code shows the server's message and keeps the user here.
     */
    @Override
    public void setData(String msg) {
        UserBean userbean = new Gson().fromJson(msg, UserBean.class);
        if (userbean.getCode() == 0) {
            SnackBarUtils.show(phone, "校验成功");
            start(BandChangeActivity.class);


        } else {
            SnackBarUtils.show(phone, userbean.getMsg());
        }

    }

    /**
     * On code 0, reports a successful reset and after 1000 ms opens HomeActivity and closes this
     * screen; other codes show nothing.
     */
    @Override
    public void setVideoData(String msg) {
        UserBean userbean = new Gson().fromJson(msg, UserBean.class);
        if (userbean.getCode() == 0) {
            SnackBarUtils.show(phone, "重置成功,需要重新登陆!");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(HomeActivity.class);
                    finish();
                }
            }, 1000);
        }
    }


}
