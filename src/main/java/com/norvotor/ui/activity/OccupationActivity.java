/*
 * Lets the user pick an occupation from a list and hands the choice back to the activity that
 * started it. onCreate asks HomePresenter for the list, and setData fills the adapter from the
 * reply. Tapping a row returns that occupation's id as a string under "CONTENT" with RESULT_OK and
 * closes the screen; leaving by back returns no result.
 */
package com.norvotor.ui.activity;

import android.app.Activity;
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
import com.norvotor.service.entity.OccupationBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.adapter.OccupationAdapter;

import java.util.ArrayList;

public class OccupationActivity extends BaseMvpActivity implements MyView {


    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private HomePresenter homePresenter;
    private OccupationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupation);
        ButterKnife.bind(this);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        // The request goes out before the adapter exists, and setData later fills whatever adapter
        // has been set by then.
        homePresenter.getOccupation();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OccupationAdapter(R.layout.item_occupation, new ArrayList<>
                ());
        recycler.setAdapter(adapter);
        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                OccupationBean.DataBean.OccupationsBean itemdata = (OccupationBean.DataBean.OccupationsBean) adapter.getData().get(position);
                Intent data = new Intent();
                // The id is turned into a String with "" +, so the caller reads CONTENT as a
                // String extra.
                data.putExtra("CONTENT", ""+itemdata.getId());
                // The result has to be set before finish so the caller's onActivityResult receives
                // it.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void setData(String msg) {
        OccupationBean occupationBean = new Gson().fromJson(msg, OccupationBean.class);
        // Each reply replaces the whole list with the occupations it holds.
        adapter.setNewData(occupationBean.getData().getOccupations());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @Override
    public void setVideoData(String msg) {

    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
        }
    }
}
