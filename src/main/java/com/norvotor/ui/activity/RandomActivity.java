/*
 * Shows one matched video at a time and hands it to PlayVideoActivity. getMatchvideolist is sent
 * on create and on each "next" tap. The reply in setData either replaces current and every shown
 * field, or shows the server's message. A refused reply leaves current untouched, so the last good
 * video stays on screen and "use" still opens it. "Use" sends the same extras PlayVideoActivity
 * reads in readIntent.
 */
package com.norvotor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.RandomBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.TimeFormate;

/**
 * Random match: one face-swap video at a time. "换一个" asks for another, "使用" opens it.
 */
public class RandomActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.from)
    TextView from;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.performer)
    TextView performer;
    @BindView(R.id.des)
    TextView des;
    @BindView(R.id.use_num)
    TextView useNum;
    @BindView(R.id.time)
    TextView time;
    private HomePresenter homePresenter;
    /**
     * The video shown now; null until the first answer arrives.
     */
    private RandomBean.DataBean current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        ButterKnife.bind(this);
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        homePresenter.getMatchvideolist();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homePresenter.detachView();
        homePresenter.onStop();
    }

    /**
     * A failure and the end of the round show the server's msg.
     */
    @Override
    public void setData(String msg) {
        RandomBean randomBean = new Gson().fromJson(msg, RandomBean.class);
        // Example: code 0 with is_end true shows the message even when data is present, and
        // nothing on screen changes.
        if (randomBean.getCode() != 0 || randomBean.isIs_end() || randomBean.getData() == null) {
            SnackBarUtils.show(title, randomBean.getMsg());
        } else {
            current = randomBean.getData();
            title.setText(current.getTitle());
            // The film name is framed in the 《》 title marks.
            from.setText("选自《" + current.getFilm() + "》");
            name.setText(current.getRole_name());
            performer.setText(current.getPerformer_name());
            des.setText(current.getPlay_brief());
            // Shown as a string, e.g. 12 shows "12"; setText(int) would read a resource id.
            useNum.setText("" + current.getUse_sum());
            // Seconds become clock text: 75 gives "01:15", and 3725 gives "1:02:05".
            time.setText(TimeFormate.Formate(current.getTime_length()));
            Glide.with(this)
                    .load(current.getCover())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
        }
    }

    @Override
    public void setVideoData(String msg) {

    }

    @OnClick({R.id.back, R.id.next, R.id.use})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // Each tap sends a new request; whichever answer arrives last is what stays shown.
                homePresenter.getMatchvideolist();
                break;
            case R.id.use:
                // Before the first good answer there is nothing to open.
                if (current == null) {
                    return;
                }
                // The same extras the list screens send.
                Intent intent = new Intent(this, PlayVideoActivity.class);
                intent.putExtra("VIDEO_ID", current.getVideo_id());
                intent.putExtra("TITLE", current.getTitle());
                // The key is put even when the file is null, so an already open PlayVideoActivity
                // still treats this in onNewIntent as a new video.
                intent.putExtra("VIDEO_URL", current.getVideo_file());
                intent.putExtra("COVER_URL", current.getCover());
                intent.putExtra("DES", current.getPlay_brief());
                intent.putExtra("NAME", current.getRole_name());
                // Sent as a String, since PlayVideoActivity reads NUM with getStringExtra.
                intent.putExtra("NUM", current.getUse_sum() + "");
                startActivity(intent);
                break;
        }
    }
}
