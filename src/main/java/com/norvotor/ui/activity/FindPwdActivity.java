/*
 * Resets the account password in two steps: the user requests an SMS code, then submits the code
 * and a new password for verification. If the reply to that step is successful, the reset call
 * follows. HomePresenter makes the requests; replies arrive as JSON strings in setData and
 * setVideoData and are parsed into UserBean, where a code of 0 means success. A Handler drives a
 * 60-second countdown label on the send button. Unless the intent carries a true TRUE extra, a
 * dialog opens whose only button closes the screen.
 */
package com.norvotor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class FindPwdActivity extends BaseMvpActivity implements MyView {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.textView5)
    TextView textView5;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.getcode)
    TextView getcode;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.login)
    ImageView login;
    private String phonenum;
    private String newPwd;
    private String smsCode;

    /**
     * Seconds left in the resend countdown; set to 60 on each send and decremented once per
     * handler tick.
     */
    private int count;

    private HomePresenter homePresenter;

    private Handler mHandler = new Handler() {
        // Message 0 is the countdown tick: each tick decrements count and posts itself again one
        // second later until count reaches 0. Starting from 60, the first tick shows "59s", and
        // the last tick, 59 seconds later, restores the label.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 按钮
                    count--;
                    if (count <= 0) {
                        getcode.setText("获取验证码");
                        getcode.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        getcode.setText(count + "s");
                        getcode.setTextColor(getResources().getColor(R.color.gray_light));
                        mHandler.sendEmptyMessageDelayed(0,
                                1000);
                    }
                    break;

                case 1:
                    String response = (String) msg.obj;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        ButterKnife.bind(this);
        title.setVisibility(View.GONE);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        boolean aBoolean = getIntent().getBooleanExtra("TRUE", false);
        // The phone field is filled only from saved user info; if there is none it stays empty,
        // and both clicks stop at the phone check.
        UserBean userinfo = SpUtils.getUserinfo(this);
        if (userinfo != null) {
            phone.setText(userinfo.getData().getMobile());
        }

        textView5.setText("重置密码");

        // Because the dialog cannot be cancelled, back and outside taps do not dismiss it, and its
        // button is the only way out; the button finishes the activity.
        if (!aBoolean) {
            AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(FindPwdActivity.this);
            normalDialog.setMessage("请返回上一页使用手机验证码登陆?");
            normalDialog.setCancelable(false);
            normalDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            FindPwdActivity.this.finish();
                        }
                    });
            normalDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
        // Drops pending countdown ticks so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setData(String obj) {
        UserBean userBean = new Gson().fromJson(obj, UserBean.class);
        // A zero code calls reset_pwd with newPwd as both arguments; newPwd is captured in the
        // login click, so that click must have run first. Any other code shows the server's
        // message.
        if (userBean.getCode() == 0) {
            homePresenter.reset_pwd(newPwd,newPwd);
        }  else {
            SnackBarUtils.show(phone, userBean.getMsg());
        }
    }

    @Override
    public void setVideoData(String obj) {
        UserBean userBean = new Gson().fromJson(obj, UserBean.class);
        // Only a zero code is acted on: the success message shows, and one second later
        // HomeActivity starts and this screen finishes. Other codes are ignored.
        if (userBean.getCode() == 0) {
            SnackBarUtils.show(phone, "重置成功,需要重新登陆!");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(HomeActivity.class);
                    finish();
                }
            },1000);
        }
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
                // Requests the code with type "2"; the countdown starts at once, without waiting
                // for the reply.
                homePresenter.getCode(phonenum, "2");
                count = 60;
                mHandler.removeMessages(0);   // one countdown at a time: a new send restarts it
                mHandler.sendEmptyMessage(0);
                SnackBarUtils.show(phone, "已发送");
                break;
            case R.id.login:
                phonenum = phone.getText().toString();
                // newPwd is read from the view bound to R.id.code and smsCode from the one bound
                // to R.id.pwd.
                newPwd = code.getText().toString();
                smsCode = pwd.getText().toString();
                // Checks run in the order phone, SMS code, password; the first empty one ends the
                // click with its message.
                if (TextUtils.isEmpty(phonenum)) {
                    SnackBarUtils.show(phone, "请先输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    SnackBarUtils.show(phone, "请先输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    SnackBarUtils.show(phone, "请先输入密码");
                    return;
                }
                // Only verification is requested here; reset_pwd follows in setData when the code
                // is zero.
                homePresenter.verify_mobile(phonenum, smsCode);

                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
