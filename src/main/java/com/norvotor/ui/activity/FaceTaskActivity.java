/*
 * Shows the step list of one work in progress. onCreate reads the work id and cover URL extras and
 * gives the cover to an empty FaceTaskAdapter. It then attaches a HomePresenter and asks it for
 * the work's first task page. The presenter answers through setData, which parses a FaceTaskBean
 * and swaps the steps in, while setVideoData does nothing on this screen. onDestroy detaches the
 * presenter and stops it.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.FaceTaskBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.adapter.FaceTaskAdapter;

import java.util.ArrayList;

/**
 * Progress of one unfinished work: its steps over the blurred cover.
 */
public class FaceTaskActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private FaceTaskAdapter adapter;
    private HomePresenter homePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_task);
        ButterKnife.bind(this);
        title.setText("制作进度");
        // The key really is "WORk_ID", as MeHomeActivity sends it.
        String workId = getIntent().getStringExtra("WORk_ID");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so the screen can render before the reply arrives.
        adapter = new FaceTaskAdapter(R.layout.item_face_task, new ArrayList<>());
        // A missing COVER_URL extra passes null.
        adapter.setImage(getIntent().getStringExtra("COVER_URL"));
        recycler.setAdapter(adapter);

        homePresenter = new HomePresenter(this);
        // Attach before onCreate and the request so that the reply finds a view.
        homePresenter.attachView(this);
        homePresenter.onCreate();
        homePresenter.facetask(workId, "1");
    }

    @Override
    public void setData(String msg) {
        FaceTaskBean faceTaskBean = new Gson().fromJson(msg, FaceTaskBean.class);
        // On a nonzero code or a missing work list, the steps stay as they are and the user sees
        // no message.
        if (faceTaskBean.getCode() == 0 && faceTaskBean.getWork() != null) {
            adapter.setNewData(faceTaskBean.getWork());
        }
    }

    @Override
    public void setVideoData(String msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the view lets a late reply skip this finished screen.
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
