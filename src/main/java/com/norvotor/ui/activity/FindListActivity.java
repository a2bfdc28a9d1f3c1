/*
 * Shows a paged, pull-to-refresh list of hot videos with a keyword search that swaps in a second
 * list, and opens a player screen when an item is tapped. ClassVideoPresenter does the fetching,
 * and results come back as JSON strings that Gson parses into VideoItemBean. Search results arrive
 * in setData and hot-list pages in setVideoData. The page and isrefresh fields carry state from
 * the refresh and load-more listeners to setVideoData, which uses isrefresh to decide whether to
 * replace or append. The search box, the cancel button and setData switch which list, header and
 * button are visible.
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
import com.norvotor.ui.adapter.VIdeoHotClassAdapter;

import java.util.ArrayList;

public class FindListActivity extends BaseMvpActivity implements MyView {
    private SwipeRefreshLayout swipelayout;
    private RecyclerView recycler;
    /**
     * Set only by pull-to-refresh and cleared at the end of every setVideoData, so the first page
     * after a refresh replaces the list and every other page is appended.
     */
    private boolean isrefresh;
    private ClassVideoPresenter homePresenter;
    /**
     * Page number sent to getHotvideolist as a string; reset to 1 on refresh and incremented on
     * each load-more request.
     */
    private int page = 1;
    private TextView left1;
    private TextView left2;
    /**
     * VIDEO_ID extra from the launching intent; its only use is choosing which player screen an
     * item click opens.
     */
    private String videoid;
    /**
     * Header at position 0 of the hot-list adapter; it stays hidden until a search comes back
     * empty, and then shows above the hot list.
     */
    private View adapter_view;
    /**
     * Search result list; in every transition coded here, exactly one of recycler and recycler2 is
     * visible.
     */
    private RecyclerView recycler2;
    private VIdeoHotClassAdapter adapter;
    private VIdeoHotClassAdapter adapter2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        swipelayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler2 = (RecyclerView) findViewById(R.id.recycler2);

        // The listeners below touch adapter_view, which is assigned later in onCreate; they run
        // only on user input after onCreate returns, so the field is set by then.
        EditText content = (EditText) findViewById(R.id.content);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the plain hot list; clearing the text afterwards also fires
                // afterTextChanged with an empty string, which repeats these visibility changes.
                recycler.setVisibility(View.VISIBLE);
                adapter_view.setVisibility(View.GONE);
                recycler2.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                content.setText("");
            }
        });

        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a search; other actions return false so
                // the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    recycler.setVisibility(View.GONE);
                    recycler2.setVisibility(View.VISIBLE);
                    // Shows the search list before any result arrives, and setData switches back
                    // to the hot list if the reply is empty; every search passes the literal "1"
                    // as the first argument.
                    homePresenter.SearchHotvideolist("1", content.getText().toString());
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
                // Emptying the box, whether by typing or through cancel, restores the hot list and
                // hides the empty-search header.
                if (TextUtils.isEmpty(string)) {
                    recycler.setVisibility(View.VISIBLE);
                    recycler2.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    adapter_view.setVisibility(View.GONE);
                } else {
                    // Over 20 characters shows a warning on each edit but keeps the text, which
                    // can still be searched; typing a 21st character warns, and so does every
                    // further edit.
                    if (string.length() > 20) {
                        Snackbar.make(recycler, "搜索关键字不能超过20字哦", Snackbar.LENGTH_SHORT).show();
                    }
                    cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        // A RecyclerView cannot lay out items until it has a layout manager; both lists use a
        // vertical one.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler2.setLayoutManager(new LinearLayoutManager(this));

        TextView title = (TextView) findViewById(R.id.title);
        ImageView back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and marks isrefresh so that setVideoData
                // replaces the list instead of appending.
                isrefresh = true;
                page = 1;
                homePresenter.getHotvideolist(page + "");
            }
        });
        videoid = getIntent().getStringExtra("VIDEO_ID");
        String title_text = getIntent().getStringExtra("TITLE");

        title.setText(title_text);
        // The presenter is attached and started before the first request; onDestroy undoes this
        // with detachView and onStop.
        homePresenter = new ClassVideoPresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        homePresenter.getHotvideolist(page + "");
        View header = View.inflate(this, R.layout.header_find, null);
        adapter_view = View.inflate(this, R.layout.header_video_class2, null);
        TextView zan1 = (TextView) adapter_view.findViewById(R.id.zan);
        Drawable drawable1 = getResources().getDrawable(R.drawable.zan_yellow);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 40x40
        // first; a drawable that was never given bounds would be drawn with zero size.
        drawable1.setBounds(0, 0, 40, 40);
        zan1.setCompoundDrawables(null, null, drawable1, null);
        adapter = new VIdeoHotClassAdapter(R.layout.item_hotclasslist, new ArrayList<VideoItemBean.DataBean>());
        recycler.setAdapter(adapter);
        adapter_view.setVisibility(View.GONE);
        // The header indexes fix the order: the hidden empty-search header first, then header_find
        // above the items.
        adapter.addHeaderView(adapter_view, 0);
        adapter.addHeaderView(header, 1);
        zan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both zan labels, the one in each list's header, open UpRecommendActivity.
                start(UpRecommendActivity.class);
            }
        });
        adapter2 = new VIdeoHotClassAdapter(R.layout.item_hotclasslist, new ArrayList<VideoItemBean.DataBean>());
        recycler2.setAdapter(adapter2);
        View view = View.inflate(this, R.layout.header_video_class, null);
        TextView zan = (TextView) view.findViewById(R.id.zan);
        zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(UpRecommendActivity.class);
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.zan_yellow);
        drawable.setBounds(0, 0, 40, 40);
        zan.setCompoundDrawables(null, null, drawable, null);
        // adapter2 gets header_video_class first and then header_find, relabelled, at index 1
        // below it.
        adapter2.addHeaderView(view);
        View adapter2header = View.inflate(this, R.layout.header_find, null);
        TextView txt = (TextView) adapter2header.findViewById(R.id.text);
        txt.setText("相关视频");
        adapter2.addHeaderView(adapter2header, 1);

        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Chooses the player. When videoid is "12" or "7", every item opens
                // FullScreenPlayVideoActivity; otherwise only items whose usage is 1 open
                // PlayVideoActivity. For example, with videoid "3", usage 2 goes full screen and
                // usage 1 goes to PlayVideoActivity.
                VideoItemBean.DataBean video = (VideoItemBean.DataBean) adapter.getData().get(position);
                Intent intent;
                if ("12".equals(videoid) || "7".equals(videoid)) {
                    intent = new Intent(FindListActivity.this, FullScreenPlayVideoActivity.class);
                } else {
                    if (1 != video.getUsage())
                        intent = new Intent(FindListActivity.this, FullScreenPlayVideoActivity.class);
                    else
                        intent = new Intent(FindListActivity.this, PlayVideoActivity.class);
                }
                intent.putExtra("VIDEO_ID", video.getVideo_id());
                intent.putExtra("TITLE", video.getTitle());
                intent.putExtra("VIDEO_URL", video.getVideo_file());
                intent.putExtra("COVER_URL", video.getCover());
                intent.putExtra("DES", video.getPlay_brief());
                intent.putExtra("NAME", video.getRole_name());
                // The use count travels as a string, for example 42 becomes "42".
                intent.putExtra("NUM", video.getUse_sum() + "");
                startActivity(intent);
            }
        });
        recycler2.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same routing and extras as the hot-list click, but the item is read from the
                // search adapter passed in.
                VideoItemBean.DataBean video = (VideoItemBean.DataBean) adapter.getData().get(position);
                Intent intent;
                if ("12".equals(videoid) || "7".equals(videoid)) {
                    intent = new Intent(FindListActivity.this, FullScreenPlayVideoActivity.class);
                } else {
                    if (1 != video.getUsage())
                        intent = new Intent(FindListActivity.this, FullScreenPlayVideoActivity.class);
                    else
                        intent = new Intent(FindListActivity.this, PlayVideoActivity.class);
                }
                intent.putExtra("VIDEO_ID", video.getVideo_id());
                intent.putExtra("TITLE", video.getTitle());
                intent.putExtra("VIDEO_URL", video.getVideo_file());
                intent.putExtra("COVER_URL", video.getCover());
                intent.putExtra("DES", video.getPlay_brief());
                intent.putExtra("NAME", video.getRole_name());
                intent.putExtra("NUM", video.getUse_sum() + "");
                startActivity(intent);
            }
        });

        // Load-more is set only on the hot-list adapter; each request asks for the next page, and
        // the reply is appended while isrefresh is false.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                homePresenter.getHotvideolist(page + "");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter that onCreate attached and started.
        homePresenter.detachView();
        homePresenter.onStop();
    }

    // Search results; falls back to the hot list when nothing was found
    @Override
    public void setData(String obj) {
        // A non-empty result fills the search list and calls loadMoreEnd(true), which ends its
        // paging with the end view hidden. A null or empty list shows adapter_view as a notice
        // above the hot list.
        VideoItemBean videoItemBean = new Gson().fromJson(obj, VideoItemBean.class);
        if (videoItemBean.getData() != null) {
            if (videoItemBean.getData().size() > 0) {
                adapter2.setNewData(videoItemBean.getData());
                adapter2.loadMoreEnd(true);
            } else {
                adapter_view.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.VISIBLE);
                recycler2.setVisibility(View.GONE);
            }
            return;
        }
        // Reached only when data is null; same fallback as an empty list.
        adapter_view.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.VISIBLE);
        recycler2.setVisibility(View.GONE);
    }

    // Hot video list page, either replacing (after refresh) or appending
    @Override
    public void setVideoData(String obj) {
        VideoItemBean videoItemBean = new Gson().fromJson(obj, VideoItemBean.class);
        // The refresh spinner stops on every page reply, whether it came from a refresh or from
        // load-more.
        if (swipelayout != null) {
            swipelayout.setRefreshing(false);
        }
        // An empty or missing page leaves the list as it was and ends load-more.
        if (videoItemBean.getData() != null && videoItemBean.getData().size() > 0) {
            // isrefresh picks replace over append; both paths call loadMoreComplete so the adapter
            // can request the next page.
            if (!isrefresh) {
                adapter.addData(videoItemBean.getData());
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(videoItemBean.getData());
                adapter.loadMoreComplete();
            }
        } else {
            // loadMoreEnd(false) stops further load-more requests and shows the end view.
            adapter.loadMoreEnd(false);
        }
        isrefresh = false;
    }
}
