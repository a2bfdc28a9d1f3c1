/*
 * Receives WeChat SDK callbacks for the app. In onCreate and in each new intent, it hands the
 * intent to IWXAPI, which calls onReq or onResp. A successful auth response posts its code as a
 * MessageEvent on the default EventBus, and the activity finishes after any response. A
 * HomePresenter is attached while the activity lives and detached in onDestroy.
 */
package com.norvotor.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.MessageEvent;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.presenter.HomePresenter;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseMvpActivity implements IWXAPIEventHandler, MyView {
    public IWXAPI mIwapi;
    private HomePresenter homePresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IWXAPI must exist before handleIntent runs, because the launching intent carries the
        // SDK result and is dispatched to this activity's handlers straight away.
        mIwapi= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        mIwapi.registerApp("YOUR_WECHAT_APP_ID");
        mIwapi.handleIntent(getIntent(),this);

        homePresenter=new HomePresenter(this);
        // attachView followed by onCreate here pairs with detachView followed by onStop in
        // onDestroy.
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because onResp reads getIntent() rather than its parameter.
        // Without it, onResp would decode the first intent's extras.
        setIntent(intent);
        mIwapi.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        System.out.println();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The response is rebuilt from the extras of the current intent (the newest one delivered),
        // not taken from baseResp.
        SendAuth.Resp resp=new SendAuth.Resp(getIntent().getExtras());

        // Only a successful auth posts the code on EventBus; every result closes the screen.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = resp.code;//即为所需的code
            MessageEvent messageEvent=new MessageEvent();
                messageEvent.setMsg(code);
            EventBus.getDefault().post(messageEvent);
        }
        finish();
    }

    @Override
    public void setData(String data) {
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(data, UserBean.class);

    }

    @Override
    public void setVideoData(String data) {

    }
}
