/*
 * Lists the regions under the ID passed in the intent and hands the chosen one back through
 * EventBus. onCreate asks the presenter for the regions, setData fills the adapter when the answer
 * arrives, and a tap posts the region id, opens EditInfoActivity and closes this screen.
 */
package com.norvotor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.MessageEvent;
import com.norvotor.service.entity.RegionsBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.adapter.RegionsAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TownActivity extends BaseMvpActivity implements MyView {


    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private HomePresenter homePresenter;
    private RegionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupation);
        ButterKnife.bind(this);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        getIntent().getStringExtra("CONTENT");
        String id = getIntent().getStringExtra("ID");
        // The ID extra selects whose regions are fetched. If the extra is absent the id is null
        // and is passed on unchanged.
        homePresenter.getRegions(id, "0");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list, so the screen is blank until setData replaces the data.
        adapter = new RegionsAdapter(R.layout.item_region, new ArrayList<>());
        recycler.setAdapter(adapter);
        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item at the tapped position is read back from the adapter, so this relies on
                // setData having filled it.
                RegionsBean.DataBean.RegionsBeans region = (RegionsBean.DataBean.RegionsBeans) adapter.getItem(position);
                Intent intent = new Intent(TownActivity.this, EditInfoActivity.class);
                MessageEvent messageEvent = new MessageEvent();
                // The id is sent as text. ThirdAccountActivity, while registered, would also treat
                // this message as a WeChat code.
                messageEvent.setMsg(region.getId() + "");
                EventBus.getDefault().post(messageEvent);
                startActivity(intent);
                // Closing here keeps this screen out of the back stack once a region has been
                // chosen.
                finish();
            }
        });

    }

    @Override
    public void setData(String msg) {
        // Replaces the whole list with the regions in the reply. The reply needs both data and its
        // regions list.
        RegionsBean regionsBean = new Gson().fromJson(msg, RegionsBean.class);
        adapter.setNewData(regionsBean.getData().getRegions());
    }

    @Override
    public void setVideoData(String msg) {

    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view from the presenter so no reply arrives after the screen is gone.
        homePresenter.detachView();
        homePresenter.onStop();
    }
}
