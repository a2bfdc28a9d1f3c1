/*
 * Plays one face-swap video described by the starting Intent's extras and lets a logged-in user
 * order the swap with their own face. readIntent copies the extras into fields and views, starts
 * playback through play() and asks PlayVideoPresenter for the video's details. The presenter
 * answers through setData (the AccountVerify reply) and setVideoData (the details, or the
 * changeface reply, told apart by ischange). A change-face tap runs a login check, then
 * AccountVerify, then either changeface or RecordActivity. The player is released on every pause
 * and before a new video is read.
 */
package com.norvotor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.AccountVerifyBean;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.presenter.PlayVideoPresenter;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * A face-swap video and its "换脸" button. Declared singleTask: RecordActivity returns here with
 * no extras and the open instance keeps its video. Started plain with no instance open, it shows
 * nothing to play.
 */
public class PlayVideoActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.videoplayer)
    JCVideoPlayerStandard videoplayer;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.des)
    TextView des;
    @BindView(R.id.use_num)
    TextView useNum;
    /**
     * Created and attached in onCreate before readIntent runs, since readIntent may already send
     * getVideoDetails; detached and stopped in onDestroy.
     */
    private PlayVideoPresenter playVideoPresenter;
    /**
     * Current video: videoId goes to getVideoDetails, AccountVerify and RecordActivity; url is
     * what changeface sends and what setVideoData compares to decide a restart; cover is the
     * thumbnail for play().
     */
    private String videoId;
    private String url;
    private String cover;
    /**
     * setVideoData carries both the details and the changeface answer: true while the latter is
     * awaited.
     */
    private boolean ischange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Views must be bound before readIntent, which writes to them.
        ButterKnife.bind(this);
        playVideoPresenter = new PlayVideoPresenter(this);
        playVideoPresenter.attachView(this);
        playVideoPresenter.onCreate();
        readIntent(getIntent());
    }

    /**
     * A list screen sends a new video; RecordActivity sends none, and the shown one stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("VIDEO_URL")) {
            // Makes later getIntent calls return the new video's Intent.
            setIntent(intent);
            // Stops the old video before play() sets up the new url.
            JCVideoPlayer.releaseAllVideos();
            readIntent(intent);
        }
    }

    private void readIntent(Intent intent) {
        // A missing extra reads as null; play() and the details request each skip on an empty
        // value.
        videoId = intent.getStringExtra("VIDEO_ID");
        url = intent.getStringExtra("VIDEO_URL");
        cover = intent.getStringExtra("COVER_URL");
        title.setText(intent.getStringExtra("TITLE"));
        des.setText(intent.getStringExtra("DES"));
        name.setText(intent.getStringExtra("NAME"));
        useNum.setText(intent.getStringExtra("NUM"));
        // The extras' url plays at once; a details answer may later swap it.
        play();
        if (!TextUtils.isEmpty(videoId)) {
            playVideoPresenter.getVideoDetails(videoId);
        }
    }

    private void play() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The player's title is the TITLE extra just written to the view.
        videoplayer.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, title.getText().toString());
        Glide.with(this).load(cover).into(videoplayer.thumbImageView);
        videoplayer.startVideo();
    }

    @Override
    public void onBackPressed() {
        // Leaves the player's own full screen first.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen is left, for example when RecordActivity opens;
        // onNewIntent without extras does not start it again.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playVideoPresenter.detachView();
        playVideoPresenter.onStop();
    }

    /**
     * AccountVerify: with face material the work is submitted, else the face is recorded first.
     */
    @Override
    public void setData(String msg) {
        AccountVerifyBean verifyBean = new Gson().fromJson(msg, AccountVerifyBean.class);
        if (verifyBean.getCode() == 0) {
            // Code 0 with data null or is_verify other than 1 goes to recording; only is_verify 1
            // submits.
            if (verifyBean.getData() != null && verifyBean.getData().getIs_verify() == 1) {
                // Set before the request, so the reply that setVideoData gets next is read as a
                // UserBean and not as details.
                ischange = true;
                playVideoPresenter.changeface(url);
            } else {
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("VIDEO_ID", videoId);
                startActivity(intent);
            }
        } else {
            SnackBarUtils.show(title, verifyBean.getMsg());
        }
    }

    @Override
    public void setVideoData(String msg) {
        if (ischange) {
            // Cleared at once, so any later reply is again read as video details.
            ischange = false;
            UserBean userBean = new Gson().fromJson(msg, UserBean.class);
            if (userBean.getCode() == 0) {
                SnackBarUtils.show(title, "作品已提交，可在我的页面查看进度");
            } else {
                SnackBarUtils.show(title, userBean.getMsg());
            }
            return;
        }
        VideoDetailsBean detailsBean = new Gson().fromJson(msg, VideoDetailsBean.class);
        // On a non-zero code or missing data, the text and video from the extras stay as they
        // were, with no message.
        if (detailsBean.getCode() == 0 && detailsBean.getData() != null) {
            VideoItemBean.DataBean data = detailsBean.getData();
            title.setText(data.getTitle());
            des.setText(data.getPlay_brief());
            name.setText(data.getRole_name());
            // Concatenation turns the count into text, e.g. 12 becomes "12"; TextView.setText(int)
            // would take it as a resource id.
            useNum.setText("" + data.getUse_sum());
            // The same file is already set up (and maybe playing): only a new one restarts.
            if (!TextUtils.isEmpty(data.getVideo_file()) && !data.getVideo_file().equals(url)) {
                // Example: started with VIDEO_ID but no VIDEO_URL, play() returned early; the
                // details bring a file, url is no longer empty, and playback starts here.
                url = data.getVideo_file();
                cover = data.getCover();
                play();
            }
        }
    }

    @OnClick({R.id.back, R.id.changeface})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.changeface:
                // No stored user means not logged in: the swap waits for LoginActivity.
                if (SpUtils.getUserinfo(this) == null) {
                    start(LoginActivity.class);
                } else {
                    playVideoPresenter.AccountVerify(videoId);
                }
                break;
        }
    }
}
