/*
 * Shows the regions under the id passed in the "CONTENT" extra and opens TownActivity for the
 * tapped region. The region request goes out through HomePresenter in onCreate, and the JSON reply
 * comes back in setData. setData parses it with Gson and replaces the list contents. The presenter
 * is attached and started in onCreate, and detached and stopped in onDestroy.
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
import com.norvotor.service.entity.RegionsBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.adapter.RegionsAdapter;

import java.util.ArrayList;

/**
 * Function:城市列表界面
 */
public class CityActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private RegionsAdapter adapter;
    private HomePresenter homePresenter;

    /**
     * Parent id read from the "CONTENT" extra. It is used for the region request and forwarded
     * unchanged to TownActivity.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupation);
        ButterKnife.bind(this);

        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();

        id = getIntent().getStringExtra("CONTENT");
        // The "0" argument is passed as it stands.
        homePresenter.getRegions(id, "0");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RegionsAdapter(R.layout.item_region, new ArrayList<>());
        recycler.setAdapter(adapter);
        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The callback's adapter parameter hides the field of the same name; here it is
                // the adapter of the tapped list.
                RegionsBean.DataBean.RegionsBeans item = (RegionsBean.DataBean.RegionsBeans) adapter.getItem(position);
                Intent intent = new Intent(CityActivity.this, TownActivity.class);
                // TownActivity receives the same parent id under "CONTENT" and the tapped region's
                // id under "ID".
                intent.putExtra("CONTENT", id);
                // Concatenating with "" turns the id into a String extra.
                intent.putExtra("ID", item.getId() + "");
                startActivity(intent);

            }
        });
    }

    @Override
    public void setData(String msg) {
        RegionsBean regionsBean = new Gson().fromJson(msg, RegionsBean.class);
        // setNewData replaces the whole list, so each reply shows only its own regions and never
        // appends.
        adapter.setNewData(regionsBean.getData().getRegions());
    }

    /**
     * Part of MyView; this screen leaves it empty.
     */
    @Override
    public void setVideoData(String msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before the presenter is stopped.
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
