/*
 * Logs in with an account and a password. Empty fields are refused on the screen before
 * HomePresenter.Login is sent. The reply comes to setData, which on code 0 stores the user, starts
 * HomeActivity and finishes with RESULT_OK, and otherwise shows the server's message.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

/**
 * Login with account (mobile or username) and password.
 */
public class PwdLoginActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.pwd)
    EditText pwd;
    private HomePresenter homePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_login);
        ButterKnife.bind(this);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @Override
    public void setData(String msg) {
        UserBean userBean = new Gson().fromJson(msg, UserBean.class);
        if (userBean.getCode() == 0) {
            // Other screens read the login from here through SpUtils.getUserinfo, e.g.
            // PlayVideoActivity's change-face check.
            SpUtils.putUserinfo(this, userBean);
            start(HomeActivity.class);
            // Set before finish so a caller that started this screen for a result sees RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else {
            SnackBarUtils.show(phone, userBean.getMsg());
        }
    }

    @Override
    public void setVideoData(String msg) {

    }

    @OnClick({R.id.back, R.id.login, R.id.findpwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                String phonenum = phone.getText().toString();
                String password = pwd.getText().toString();
                // The account is checked first, so with both fields empty only the account message
                // shows.
                if (TextUtils.isEmpty(phonenum)) {
                    SnackBarUtils.show(phone, "请先输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    SnackBarUtils.show(phone, "请先输入密码");
                    return;
                }
                // Both values are sent as typed, without trimming.
                homePresenter.Login(phonenum, password);
                break;
            case R.id.findpwd:
                // Without the "TRUE" extra FindPwdActivity sends the user back to SMS login.
                start(FindPwdActivity.class);
                break;
        }
    }
}
