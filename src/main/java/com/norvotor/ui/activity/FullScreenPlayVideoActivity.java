/*
 * Plays one video full screen. onCreate reads the VIDEO_URL, TITLE and COVER_URL extras, sets up
 * the player in full-screen mode with the cover as its thumbnail and starts playback at once. Both
 * the layout's back view and the player's own back arrow finish the screen. onPause releases the
 * player so nothing keeps playing after leaving.
 */
package com.norvotor.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Plays VIDEO_URL over the whole screen (works, greeting and other non-swap videos).
 */
public class FullScreenPlayVideoActivity extends BaseMvpActivity {

    @BindView(R.id.videoplayer)
    JCVideoPlayerStandard videoplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_play);
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("VIDEO_URL");
        String title = getIntent().getStringExtra("TITLE");
        // With a null or empty URL the player is never set up and stays idle; back still closes
        // the screen.
        if (!TextUtils.isEmpty(url)) {
            videoplayer.setUp(url, JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, title == null ? "" : title);
            Glide.with(this).load(getIntent().getStringExtra("COVER_URL")).into(videoplayer.thumbImageView);
            videoplayer.startVideo();
        }
        // The player's own back arrow (shown in full screen) leaves the screen too.
        videoplayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseAllVideos is static, so it stops whichever JC player is current, not only this
        // one.
        JCVideoPlayer.releaseAllVideos();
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
