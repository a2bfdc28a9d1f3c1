/*
 * Landing screen. onCreate attaches a HomeIndexPresenter and asks it for the category list and the
 * first video page, and onResume refreshes the stored user whenever one exists. Replies come back
 * as JSON to four callbacks: setData builds the category pager, setVideoData the video pager,
 * setUserinfo stores the user, and setRandom sends the random entry to RandomActivity or
 * RecordActivity. The bottom actions open the hot list and either the user's home or the login
 * screen.
 */
package com.norvotor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.service.entity.AccountVerifyBean;
import com.norvotor.service.entity.ClassBean;
import com.norvotor.service.entity.HomeClassbean;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.presenter.HomeIndexPresenter;
import com.norvotor.service.view.HomeView;
import com.norvotor.ui.adapter.HomePageAdapter;
import com.norvotor.ui.adapter.VideoPageAdapter;
import com.norvotor.ui.util.DepthPageTransformer;
import com.norvotor.ui.util.DepthPageTransformer2;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. The upper pager holds the categories (HomePageAdapter calls judge/startLogin for the
 * random entry "0"), the lower one the newest videos.
 */
public class HomeActivity extends BaseMvpActivity implements HomeView {

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.viewpager2)
    ViewPager viewpager2;
    @BindView(R.id.hot)
    TextView hot;
    /**
     * Created in onCreate and detached in onDestroy; each callback below receives one of its
     * replies.
     */
    private HomeIndexPresenter homePresenter;
    /**
     * Icons the categories other than the random entry take in turn.
     */
    private static final int[] ICONS = {R.drawable.ic_home_class1, R.drawable.ic_home_class2,
            R.drawable.ic_home_class3, R.drawable.ic_home_class4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        homePresenter = new HomeIndexPresenter(this);
        // Attach first so that replies to the requests below find a view.
        homePresenter.attachView(this);
        homePresenter.onCreate();
        // The arguments are ignored: the presenter asks for the category list.
        homePresenter.getSearchBooks("", "0", 0, 0);
        // Only page "1" is requested, and nothing on this screen asks for a later page.
        homePresenter.getVideoList("0", "1");
    }

    /**
     * Refreshes the stored user each time the page shows, so the token and profile stay current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users trigger no call; after a login, the next resume fetches the profile.
        if (SpUtils.getUserinfo(this) != null) {
            homePresenter.getUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy dismisses the loading dialog and marks the activity destroyed before the
        // presenter lets go of it.
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
    }

    /**
     * Category list. Entry "0" is the random match.
     */
    @Override
    public void setData(String json) {
        ClassBean classBean = new Gson().fromJson(json, ClassBean.class);
        if (classBean.getCode() == 0 && classBean.getData() != null) {
            List<HomeClassbean> list = new ArrayList<>();
            // The index counts the random entry too: ids "0", "5", "7" give the random icon, then
            // ICONS[1] and ICONS[2], and a fifth entry (i = 4) wraps to ICONS[0]. A null id is not
            // "0", so it also takes a cycling icon.
            for (int i = 0; i < classBean.getData().size(); i++) {
                ClassBean.DataBean item = classBean.getData().get(i);
                int icon = "0".equals(item.getId()) ? R.drawable.ic_home_random : ICONS[i % ICONS.length];
                list.add(new HomeClassbean(item.getId(), icon, item.getTitle()));
            }
            viewpager.setAdapter(new HomePageAdapter(this, list));
            viewpager.setPageTransformer(true, new DepthPageTransformer());
        } else {
            // On failure the server's msg shows in a snackbar anchored on the hot view, and the
            // pager keeps its old adapter.
            SnackBarUtils.show(hot, classBean.getMsg());
        }
    }

    @Override
    public void setVideoData(String json) {
        VideoItemBean videoItemBean = new Gson().fromJson(json, VideoItemBean.class);
        if (videoItemBean.getCode() == 0 && videoItemBean.getData() != null) {
            viewpager2.setAdapter(new VideoPageAdapter(this, videoItemBean.getData()));
            viewpager2.setPageTransformer(true, new DepthPageTransformer2());
        } else {
            SnackBarUtils.show(hot, videoItemBean.getMsg());
        }
    }

    @Override
    public void setUserinfo(String json) {
        UserBean userBean = new Gson().fromJson(json, UserBean.class);
        // The whole parsed bean is stored. RetrofitHelper reads the token from the stored user on
        // each request, so a refreshed token is used from the next call.
        SpUtils.putUserinfo(this, userBean);
    }

    /**
     * Answer to judge(): with face material the user picks a random video, else records it first.
     */
    @Override
    public void setRandom(String json) {
        AccountVerifyBean verifyBean = new Gson().fromJson(json, AccountVerifyBean.class);
        if (verifyBean.getCode() == 0) {
            // Null data counts as no face material, so the user is sent to record first.
            if (verifyBean.getData() != null && verifyBean.getData().getIs_verify() == 1) {
                start(RandomActivity.class);
            } else {
                start(RecordActivity.class);
            }
        } else {
            SnackBarUtils.show(hot, verifyBean.getMsg());
        }
    }

    public void judge(HomeClassbean homeClassbean) {
        // The category id goes to the presenter, and the answer returns in setRandom.
        homePresenter.AccountVerify(homeClassbean.getId());
    }

    public void startLogin() {
        start(LoginActivity.class);
    }

    @OnClick({R.id.hot, R.id.mine})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot:
                // Opens the hot list with its title passed as the TITLE extra.
                Intent intent = new Intent(this, FindListActivity.class);
                intent.putExtra("TITLE", "热门");
                startActivity(intent);
                break;
            case R.id.mine:
                // Whether a user is stored decides the target: the user's home if one is stored,
                // otherwise login.
                if (SpUtils.getUserinfo(this) != null) {
                    start(MeHomeActivity.class);
                } else {
                    startLogin();
                }
                break;
        }
    }
}
