/*
 * Settings menu: three rows open their screens and the fourth sends HomePresenter.Logout. The
 * reply arrives in setData. Only code 0 clears the stored user and moves to LoginActivity; any
 * other code shows the server's message and keeps the user.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;

/**
 * Settings: edit profile, account and security, VIP application and logout.
 */
public class SettingActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.logout)
    TextView logout;
    private HomePresenter homePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // The heading is set in code rather than taken from the layout.
        title.setText("设置");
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

    /**
     * Logout reply. The stored user is cleared (stored as null, read back as null).
     */
    @Override
    public void setData(String msg) {
        // Only code and msg are read, so the details type serves as a plain reply.
        VideoDetailsBean bean = new Gson().fromJson(msg, VideoDetailsBean.class);
        if (bean.getCode() == 0) {
            // Cleared before LoginActivity starts, so that screen and any later getUserinfo see no
            // user.
            SpUtils.putUserinfo(this, null);
            start(LoginActivity.class);
            // Finished so that back does not return to settings after logout.
            finish();
        } else {
            SnackBarUtils.show(logout, bean.getMsg());
        }
    }

    @Override
    public void setVideoData(String msg) {

    }

    @OnClick({R.id.back, R.id.edit_info, R.id.account_safe, R.id.apply_vip, R.id.logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit_info:
                start(EditInfoActivity.class);
                break;
            case R.id.account_safe:
                start(AccountSafeActivity.class);
                break;
            case R.id.apply_vip:
                start(ApplyToVipActivity.class);
                break;
            case R.id.logout:
                // Nothing changes locally until the reply comes.
                homePresenter.Logout();
                break;
        }
    }
}
