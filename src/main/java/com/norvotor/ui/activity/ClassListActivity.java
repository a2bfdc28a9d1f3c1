/*
 * Shows the videos of the category given by the "VIDEO_ID" extra in a paged, pull-to-refresh list
 * (recycler/adapter), with a second list (recycler2/adapter2) for keyword search results.
 * setVideoData fills the category list, and setData fills the search list. The search field, the
 * cancel button and the search replies switch which list is visible. When a search reply has no
 * rows, the category list comes back with its hidden header adapter_view shown. The fields page
 * and isrefresh are shared by refresh, load-more and setVideoData: a refresh replaces the data,
 * while load-more appends to it.
 */
package com.norvotor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.presenter.ClassVideoPresenter;
import com.norvotor.ui.adapter.VIdeoClassAdapter;

import java.util.ArrayList;

/**
 * Function: 视频列表
 */

public class ClassListActivity extends BaseMvpActivity implements MyView{

    private ClassVideoPresenter homePresenter;
    private VIdeoClassAdapter adapter;
    /**
     * Page number sent as a string. It starts at 1, is reset to 1 by pull-to-refresh and is
     * incremented before each load-more request.
     */
    private int page = 1;
    private VIdeoClassAdapter adapter2;
    private String videoid;
    private RecyclerView recycler;
    private RecyclerView recycler2;
    /**
     * Set by pull-to-refresh so the next setVideoData replaces the list instead of appending;
     * setVideoData clears it on every reply.
     */
    private boolean isrefresh;
    private SwipeRefreshLayout swipelayout;
    /**
     * Header of the category list. It stays hidden until a search reply comes back empty or
     * without data.
     */
    private View adapter_view;
    private TextView left1;
    private TextView left2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);

        swipelayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler2 = (RecyclerView) findViewById(R.id.recycler2);
        // content and cancel are locals captured by the listeners below.
        EditText content = (EditText) findViewById(R.id.content);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to category mode: category list shown, no-result header, search list and
                // cancel hidden. Clearing the text also triggers afterTextChanged with an empty
                // string, which applies the same visibility again.
                recycler.setVisibility(View.VISIBLE);
                adapter_view.setVisibility(View.GONE);
                recycler2.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                content.setText("");
            }
        });
        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is handled; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //  隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    //  执行搜索
                    recycler.setVisibility(View.GONE);
                    recycler2.setVisibility(View.VISIBLE);
                    // Search always asks for page "1". adapter2 has no load-more listener, so
                    // search results are a single page.
                    homePresenter.Searchvideolist(videoid,  "1", content.getText().toString());
                    return true;
                }
                return false;
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Emptying the field by hand has the same effect as cancel.
                if (TextUtils.isEmpty(string)){
                    recycler.setVisibility(View.VISIBLE);
                    recycler2.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    adapter_view.setVisibility(View.GONE);
                }else {
                    // Over 20 characters only shows a warning. The text is not cut and a search
                    // can still be started.
                    if (string.length() > 20){
                        Snackbar.make(recycler,"搜索关键字不能超过20字哦",Snackbar.LENGTH_SHORT).show();
                    }
                    cancel.setVisibility(View.VISIBLE);
                }

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The hidden no-result header is a 0 px first row, which the smooth scroll offset counts as a
        // row above the top: the list would claim it can scroll up and pull-to-refresh never start.
        layoutManager.setSmoothScrollbarEnabled(false);
        recycler.setLayoutManager(layoutManager);
        recycler2.setLayoutManager(new LinearLayoutManager(this));
        TextView title = (TextView) findViewById(R.id.title);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //  刷新监听
        swipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isrefresh and resetting page to 1 makes setVideoData replace the list
                // with the first page.
                isrefresh = true;
                page = 1;
                homePresenter.getClassvideolist(videoid, "" + page);
            }
        });

        videoid = getIntent().getStringExtra("VIDEO_ID");
        String name = getIntent().getStringExtra("TITLE");
        title.setText(name);
        homePresenter = new ClassVideoPresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        // First load uses page 1 with isrefresh false, so its rows are appended to the empty
        // adapter.
        homePresenter.getClassvideolist(videoid,"" + page);
        adapter_view = View.inflate(this, R.layout.header_video_class2, null);
        TextView zan1 = (TextView) adapter_view.findViewById(R.id.zan);
        Drawable drawable1 = getResources().getDrawable(R.drawable.zan_yellow);
        // setCompoundDrawables draws using the drawable's own bounds, so 40×40 px bounds must be
        // set before the icon can show.
        drawable1.setBounds(0,0,40,40);
        zan1.setCompoundDrawables(null, null, drawable1, null);
        adapter = new VIdeoClassAdapter(R.layout.item_classlist, new ArrayList<>());
        recycler.setAdapter(adapter);
        adapter_view.setVisibility(View.GONE);
        // The no-result header sits at index 0 of the category list.
        adapter.addHeaderView(adapter_view,0);
        zan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(UpRecommendActivity.class);
            }
        });

        // Uses the same item layout as the category list, so rows in both lists look the same.
        adapter2 = new VIdeoClassAdapter(R.layout.item_classlist, new ArrayList<>());
        recycler2.setAdapter(adapter2);
        View view = View.inflate(this, R.layout.header_video_class, null);
        TextView zan = (TextView) view.findViewById(R.id.zan);
        Drawable drawable = getResources().getDrawable(R.drawable.zan_yellow);
        drawable.setBounds(0,0,40,40);
        zan.setCompoundDrawables(null, null, drawable, null);
        View adapter2header = View.inflate(this, R.layout.header_find, null);
        TextView text = (TextView) adapter2header.findViewById(R.id.text);
        text.setText("相关视频");
        // Added at index 1 first, then view is inserted at 0 below. The final order is view
        // first, then the "相关视频" label.
        adapter2.addHeaderView(adapter2header,1);
        zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(UpRecommendActivity.class);
            }
        });
        adapter2.addHeaderView(view,0);
        // 点击监听
        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter parameter hides the field; here it is the list that was tapped.
                VideoItemBean.DataBean video = (VideoItemBean.DataBean) adapter.getData().get(position);

                Intent intent;
                // Category ids "12" and "7" always open the full-screen player. For other
                // categories, usage 1 opens PlayVideoActivity and any other value opens the
                // full-screen player. Example: videoid "3" with usage 1 goes to PlayVideoActivity,
                // and with usage 0 to FullScreenPlayVideoActivity.
                if ("12".equals(videoid) || "7".equals(videoid)){
                    intent = new Intent(ClassListActivity.this, FullScreenPlayVideoActivity.class);
                }else {
                    if (1 != video.getUsage()){
                        intent = new Intent(ClassListActivity.this, FullScreenPlayVideoActivity.class);
                    }else {
                        intent = new Intent(ClassListActivity.this, PlayVideoActivity.class);
                    }

                }
                intent.putExtra("VIDEO_ID", video.getVideo_id());
                intent.putExtra("TITLE", video.getTitle());
                intent.putExtra("VIDEO_URL", video.getVideo_file());
                intent.putExtra("COVER_URL", video.getCover());
                intent.putExtra("DES", video.getPlay_brief());
                intent.putExtra("NAME",video.getRole_name());
                // The use count is sent as a String extra.
                intent.putExtra("NUM",""+video.getUse_sum());
                startActivity(intent);
            }
        });
        // Same routing and extras as the category list, applied to search results.
        recycler2.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoItemBean.DataBean video = (VideoItemBean.DataBean) adapter.getData().get(position);

                Intent intent;
                if ("12".equals(videoid) || "7".equals(videoid)){
                    intent = new Intent(ClassListActivity.this, FullScreenPlayVideoActivity.class);
                }else {
                    if (1 != video.getUsage()){
                        intent = new Intent(ClassListActivity.this, FullScreenPlayVideoActivity.class);
                    }else {
                        intent = new Intent(ClassListActivity.this, PlayVideoActivity.class);
                    }

                }
                intent.putExtra("VIDEO_ID", video.getVideo_id());
                intent.putExtra("TITLE", video.getTitle());
                intent.putExtra("VIDEO_URL", video.getVideo_file());
                intent.putExtra("COVER_URL", video.getCover());
                intent.putExtra("DES", video.getPlay_brief());
                intent.putExtra("NAME",video.getRole_name());
                intent.putExtra("NUM",""+video.getUse_sum());
                startActivity(intent);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is raised before the request, so after page 1 the first load-more asks for
                // "2".
                page++;
                homePresenter.getClassvideolist(videoid,"" + page);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @Override
    public void setData(String msg) {

        // A non-empty reply replaces the search results. An empty or missing list falls back to
        // the category list and shows the no-result header; cancel stays visible in both cases.
        VideoItemBean bean = new Gson().fromJson(msg, VideoItemBean.class);
        if (bean.getData() != null){
            if (bean.getData().size() > 0){
                adapter2.setNewData(bean.getData());
                // true ends load-more and hides the end footer.
                adapter2.loadMoreEnd(true);
            }else {
                adapter_view.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                recycler2.setVisibility(View.GONE);
            }
        }else {
            adapter_view.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.VISIBLE);
            recycler2.setVisibility(View.GONE);
        }



    }

    @Override
    public void setVideoData(String msg) {
        VideoItemBean bean = new Gson().fromJson(msg, VideoItemBean.class);
        // The refresh spinner is stopped on every reply, whether data came back or not.
        if (swipelayout != null){
            swipelayout.setRefreshing(false);
        }
        // An empty or missing page leaves the list data unchanged and ends load-more.
        if (bean.getData() != null && bean.getData().size() > 0) {
            // Example: after a 10-row first page, a load-more reply of 10 rows is appended for 20
            // rows. After a refresh, the same reply would leave just those 10.
            if (!isrefresh) {
                adapter.addData(bean.getData());
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(bean.getData());
                adapter.loadMoreComplete();
            }
        } else {
            // false shows the end-of-list footer.
            adapter.loadMoreEnd(false);
        }
        // Cleared here so a later load-more reply appends again.
        isrefresh = false;
    }

}
