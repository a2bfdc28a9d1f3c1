/*
 * Collects four text fields for a VIP application, checks that none is empty and submits them
 * through HomePresenter.applyvip. The presenter is attached and started in onCreate and answers
 * through setData. A code of 0 shows a success message and closes the screen a second later; any
 * other code shows the server's msg. setVideoData belongs to the view interface but does nothing
 * here.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

public class ApplyToVipActivity extends BaseMvpActivity implements MyView {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rootview)
    NestedScrollView rootview;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.content2)
    EditText content2;
    @BindView(R.id.type2)
    TextView type2;
    @BindView(R.id.content3)
    EditText content3;
    @BindView(R.id.type3)
    TextView type3;
    @BindView(R.id.content4)
    EditText content4;
    @BindView(R.id.type4)
    TextView type4;
    @BindView(R.id.login)
    ImageView login;
    private PopupWindow photopopupWindow;
    private PopupWindow popupWindow;

    public static final int SET_AUTOGRAPH = 0x100;
    public static final int SET_NICKNAME = 0x101;
    public static final int SET_OCCUPATION = 0x102;
    public static final int CAMERA_REQUEST_CODE = 0x103;
    public static final int GALLERY_REQUEST_CODE = 0x104;
    private String url = "";
    private HomePresenter homePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_vip);
        ButterKnife.bind(this);
        // Set after ButterKnife.bind, so this listener replaces the one bound through @OnClick for
        // R.id.back; both finish the activity.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        title.setText("申请Vip");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view and stops the presenter, mirroring the setup in onCreate.
        homePresenter.detachView();
        homePresenter.onStop();
    }


    @Override
    public void setData(String json) {
        UserBean userBean = new Gson().fromJson(json, UserBean.class);
        // Only code 0 counts as success; any other code is shown to the user as the message the
        // server returned.
        if (userBean.getCode() == 0) {
            SnackBarUtils.show(content, "提交申请成功");
            // The screen stays open for one second after the success message, then finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else {
            SnackBarUtils.show(content, userBean.getMsg());
        }
    }

    @Override
    public void setVideoData(String json) {

    }

    @OnClick({R.id.back, R.id.login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                // Fields are checked in the order name, mobile, WeChat id, reason, and only the
                // first empty one is reported. For example, with the name and reason filled but
                // the mobile empty, only the mobile prompt appears and no request is sent.
                String name = content.getText().toString();
                // TextUtils.isEmpty treats only null or zero length as empty, so a field holding
                // just spaces passes.
                if (TextUtils.isEmpty(name)) {
                    SnackBarUtils.show(content, "请先输入你心仪的剧名");
                } else {
                    String mobile = content2.getText().toString();
                    if (TextUtils.isEmpty(mobile)) {
                        SnackBarUtils.show(content, "请先输入你的手机号");
                    } else {
                        String wechat = content3.getText().toString();
                        String reason = content4.getText().toString();
                        if (TextUtils.isEmpty(wechat)) {
                            SnackBarUtils.show(content, "请先输入你的微信号");
                        } else {
                            if (TextUtils.isEmpty(reason)) {
                                SnackBarUtils.show(content, "请先输入你的申请成为Vip的理由");
                            } else {
                                // All four values are sent untrimmed; the reply comes back through
                                // setData.
                                homePresenter.applyvip(name, mobile, wechat, reason);
                            }
                        }
                    }
                }
                break;
        }
    }
}
