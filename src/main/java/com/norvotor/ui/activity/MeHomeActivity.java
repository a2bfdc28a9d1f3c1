/*
 * Shows the signed-in user's profile above a horizontal list of videos split into two tabs.
 * onResume asks HomePresenter for the user info, and setData stores the reply with SpUtils and
 * fills the header. The left tab loads getMyRelease and the right tab getUnRelease, and both
 * replies arrive in setVideoData. The isLeftTab field, set by the tab taps, decides whether a
 * tapped item opens full-screen playback or FaceTaskActivity.
 */
package com.norvotor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.ReleaseBean;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.adapter.MyHomeVideoAdapter;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MeHomeActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.circleImageView)
    CircleImageView circleImageView;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.xijia_id)
    TextView xijiaId;
    @BindView(R.id.imageView2)
    ImageView imageView2;
    @BindView(R.id.autograph)
    TextView autograph;
    @BindView(R.id.province)
    TextView province;
    @BindView(R.id.zhiye)
    TextView zhiye;
    @BindView(R.id.left_line)
    View leftLine;
    @BindView(R.id.left)
    TextView left;
    @BindView(R.id.right_line)
    View rightLine;
    @BindView(R.id.right)
    TextView right;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.grde)
    ImageView grde;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.linearLayout2)
    LinearLayout linearLayout2;
    @BindView(R.id.xingzuo)
    TextView xingzuo;
    @BindView(R.id.unbind)
    ImageView unbind;
    private MyHomeVideoAdapter adapter;
    private HomePresenter homePresenter;
    /**
     * Which tab is selected; the item listener reads it to pick the screen to open.
     */
    private boolean isLeftTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_home);
        ButterKnife.bind(this);
        // The left tab starts selected, so it gets the dp_5 size and the right tab dp_4, the same
        // sizes the tab clicks use.
        left.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
        title.setText("");
        right.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_4));
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        // The first load matches the initial left tab, since isLeftTab starts true.
        homePresenter.getMyRelease("1");
        LinearLayoutManager layout = new LinearLayoutManager(this);
        // Items scroll sideways in one row.
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layout);
        // Starts empty; setVideoData fills it when the first reply comes back.
        adapter = new MyHomeVideoAdapter(R.layout.item_myhome_video, new ArrayList<>());
        recycler.setAdapter(adapter);
        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds for both tabs, since setVideoData always fills the list with
                // ReleaseBean.DataBean items.
                ReleaseBean.DataBean item = (ReleaseBean.DataBean) adapter.getData().get(position);
                if (isLeftTab) {
                    Intent intent = new Intent(MeHomeActivity.this, FullScreenPlayVideoActivity.class);
                    intent.putExtra("VIDEO_ID", item.getVideo_id());
                    intent.putExtra("TITLE", item.getTitle());
                    intent.putExtra("VIDEO_URL", item.getRelease_file());
                    intent.putExtra("COVER_URL", item.getCover());
                    intent.putExtra("DES", item.getBrief());
                    intent.putExtra("NAME", item.getVideo().getRole_name());
                    // Numeric fields are turned into strings with "" + before being put in the
                    // Intent.
                    intent.putExtra("NUM", "" + item.getPlay_num());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MeHomeActivity.this, FaceTaskActivity.class);
                    // The key is spelled WORk_ID, and the receiving screen has to read that exact
                    // string.
                    intent.putExtra("WORk_ID",""+item.getWork_id());
                    intent.putExtra("COVER_URL",item.getCover());
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so edits made in SettingActivity or
        // BandMobileActivity show up without reopening it.
        homePresenter.getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
    }

    @Override
    public void setData(String msg) {
        UserBean userinfo = new Gson().fromJson(msg, UserBean.class);
        // Only a reply that holds a user is stored and shown.
        if (userinfo != null && userinfo.getData() != null) {
            SpUtils.putUserinfo(this, userinfo);
            // A field that is not set shows as empty.
            name.setText(userinfo.getData().getNickname());
            province.setText(userinfo.getData().getRegion());
            // Both caches are skipped, so an avatar changed at the same URL loads fresh; a failed
            // load shows the logo.
            Glide.with(this).load(userinfo.getData().getHead_img())
                    .error(R.drawable.logo).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(circleImageView);
            autograph.setText(userinfo.getData().getSlogan());
            zhiye.setText(userinfo.getData().getOccupation());
            xingzuo.setText(userinfo.getData().getStar_sign());
            // Only gender "1" shows the male sign; any other value, null included, shows the
            // female sign.
            if ("1".equals(userinfo.getData().getGender())) {
                age.setText("♂" + userinfo.getData().getAge());
            } else {
                age.setText("♀" + userinfo.getData().getAge());
            }
            xijiaId.setText("戏精ID:" + userinfo.getData().getUsername());
            // Level "0" and "2" each set a badge; any other level leaves the image as it was.
            if ("0".equals(userinfo.getData().getUser_level())) {
                grde.setImageResource(R.drawable.tianshi);
            } else if ("2".equals(userinfo.getData().getUser_level())) {
                grde.setImageResource(R.drawable.vip);
            }
            // The unbind icon shows only when no mobile number is set, and tapping it opens
            // BandMobileActivity.
            if (TextUtils.isEmpty(userinfo.getData().getMobile())) {
                unbind.setVisibility(View.VISIBLE);
            } else {
                unbind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both tabs land here. On error the list is cleared, so the old tab's items never show under
     * the new tab's isLeftTab.
     */
    @Override
    public void setVideoData(String msg) {
        ReleaseBean releaseBean = new Gson().fromJson(msg, ReleaseBean.class);
        if (releaseBean.getCode() == 0) {
            // setNewData replaces the whole list rather than adding to it.
            adapter.setNewData(releaseBean.getData());
        } else {
            adapter.setNewData(new ArrayList<>());
            SnackBarUtils.show(unbind, releaseBean.getMsg());
        }
    }

    @OnClick({R.id.left, R.id.back, R.id.title, R.id.mycenter, R.id.right, R.id.unbind})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                // isLeftTab and the tab styling change before the request, and the list is emptied, so
                // no item of the old tab can be tapped as one of the new tab.
                isLeftTab = true;
                left.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
                right.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_4));
                left.setTextColor(getResources().getColor(R.color.white));
                right.setTextColor(getResources().getColor(R.color.rgbb3b3b3));
                leftLine.setVisibility(View.VISIBLE);
                rightLine.setVisibility(View.GONE);
                adapter.setNewData(new ArrayList<>());   // the other tab's items go until this tab's reply
                homePresenter.getMyRelease("1");
                break;
            case R.id.right:
                // Mirrors the left case with the styles swapped, and loads getUnRelease instead.
                isLeftTab = false;
                left.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_4));
                right.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
                left.setTextColor(getResources().getColor(R.color.rgbb3b3b3));
                right.setTextColor(getResources().getColor(R.color.white));
                leftLine.setVisibility(View.GONE);
                rightLine.setVisibility(View.VISIBLE);
                adapter.setNewData(new ArrayList<>());
                homePresenter.getUnRelease("1");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.mycenter:
                // start is a helper from BaseMvpActivity that opens the given activity.
                start(SettingActivity.class);
                break;
            case R.id.unbind:
                start(BandMobileActivity.class);
                break;
        }
    }
}
