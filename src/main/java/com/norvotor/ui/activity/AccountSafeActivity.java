/*
 * Shows the signed-in user's account name and a masked mobile number. It also links to changing
 * the phone, resetting the password and third-party accounts. A HomePresenter is attached and
 * started in onCreate and asked for user info on every resume. It answers through setData, which
 * fills the two text views and passes the user to SpUtils. setData also keeps the masked number in
 * phone_txt, which the phone-change dialog later shows, so the dialog's text depends on user info
 * having arrived first.
 */
package com.norvotor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.norvotor.ui.util.SpUtils;

public class AccountSafeActivity extends BaseMvpActivity implements MyView {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.into)
    ImageView into;
    @BindView(R.id.rl_about)
    RelativeLayout rlAbout;
    @BindView(R.id.sex_into)
    ImageView sexInto;
    @BindView(R.id.rl_autograph)
    RelativeLayout rlAutograph;
    @BindView(R.id.city_into)
    ImageView cityInto;
    @BindView(R.id.rl_reset)
    RelativeLayout rlReset;
    @BindView(R.id.accoundid)
    TextView accoundid;
    @BindView(R.id.phonenum)
    TextView phonenum;
    @BindView(R.id.rl_help)
    RelativeLayout rlHelp;
    private HomePresenter homePresenter;
    private UserBean userinfo;
    /**
     * Masked mobile shared between setData and the phone-change dialog; null until a number of at
     * least four characters arrives.
     */
    private String phone_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        ButterKnife.bind(this);
        title.setText("账号与安全");
        // The view must be attached and the presenter's onCreate run before onResume issues the
        // first request.
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the phone-change or password screens reloads the
        // shown details.
        homePresenter.getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        homePresenter.detachView();
        homePresenter.onStop();
    }

    @Override
    public void setData(String json) {
        // Gson yields null for a null or empty string, which the null checks below cover along
        // with a missing data object.
        userinfo = new Gson().fromJson(json, UserBean.class);
        if (userinfo != null && userinfo.getData() != null) {
            String number = userinfo.getData().getMobile();
            // Only the first three and last four characters are kept. For example, 13812345678
            // becomes 138****5678. With no bound mobile (or a shorter value) nothing is masked.
            if (number != null && number.length() >= 4) {
                phone_txt = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
                phonenum.setText(phone_txt);
            }
            // Appending an empty string turns a null username into the text "null" instead of
            // passing null to setText.
            accoundid.setText(userinfo.getData().getUsername() + "");
            SpUtils.putUserinfo(this, userinfo);

        }

    }

    @Override
    public void setVideoData(String json) {

    }

    @OnClick({R.id.back, R.id.rl_about, R.id.rl_reset, R.id.rl_autograph, R.id.rl_help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_about:
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(AccountSafeActivity.this);
                normalDialog.setTitle("更换已经绑定的手机?");
                // Before setData has masked a number, phone_txt is null and the dialog shows no
                // number.
                normalDialog.setMessage(phone_txt);
                // Only the two buttons can close the dialog.
                normalDialog.setCancelable(false);

                normalDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming moves on to phone verification; the negative button
                                // only closes the dialog.
                                start(VerifyPhoneActivity.class);
                            }
                        });

                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                normalDialog.show();
                break;
            case R.id.rl_reset:
                Intent intent = new Intent(this, FindPwdActivity.class);
                intent.putExtra("TRUE", true);
                startActivity(intent);
                break;
            case R.id.rl_autograph:
                start(ThirdAccountActivity.class);
                break;
            case R.id.rl_help:

                break;
        }
    }
}
