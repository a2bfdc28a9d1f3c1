/*
 * Drives the random-match, video-details and full-screen playing screens under Robolectric against
 * the test server, and compares what each screen shows with the server's own replies. Each test
 * sets up a user, either logged out, logged in, or logged in with face material uploaded by
 * userWithFace. It then taps through the UI and follows the activities that get started. details
 * fetches the server's record of a video, so that the screen text and the extras handed to the
 * next screen can be checked field by field.
 */
package com.norvotor;

import static com.norvotor.BrowseListTest.openCategory;
import static com.norvotor.BrowseListTest.tap;
import static com.norvotor.BrowseListTest.waitRows;
import static com.norvotor.HomeActivityStartTest.extras;
import static com.norvotor.HomeActivityStartTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.norvotor.service.entity.ReleaseBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.ui.activity.*;
import com.norvotor.ui.util.TimeFormate;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/** Jobs 4, 5 and 6: random match, video details with the face-swap request, full-screen playing. */
public class PlayVideoTest extends AppTest {

    /** Logs in and gives the user face material, as the recording job would. */
    private String userWithFace(String mobile) throws Exception {
        // The token is both used to authorise the upload and returned, so later server calls can
        // act as this user.
        String token = logIn(mobile).getData().getToken();
        // Registers clip 201 of the test server as face material for video 101; without any face
        // material the random entry and 换脸 lead to RecordActivity instead.
        call("uploadTableSentiment", token, "url", server.baseUrl() + "media/clip/201.mp4", "video_id", "101");
        return token;
    }

    private VideoItemBean.DataBean details(String id) throws Exception {
        // Calls getVideoDetails without a token, parses the JSON as VideoDetailsBean and returns
        // its data part, the reference for the screen checks.
        return new Gson().fromJson(call("getVideoDetails", null, "video_id", id), VideoDetailsBean.class).getData();
    }

    /** The screen the activity started last (not started here). */
    static String started(android.app.Activity from) {
        // getNextStartedActivity takes the recorded intent off the queue, so a second call for the
        // same start sees the next one or null, and getComponent on null throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private HomeActivity tapRandomEntry() {
        HomeActivity home = start(HomeActivity.class);
        // The entry is found by its label on the home pager page rather than by an id.
        click(page(home.findViewById(R.id.viewpager), "随机匹配"));
        return home;
    }

    @Test
    public void randomMatchNeverRepeatsUntilTheServersEndAndUsesTheShownVideo() throws Exception {
        // Face material has to exist before the entry is tapped, otherwise the home screen starts
        // RecordActivity.
        userWithFace("13900000021");
        HomeActivity home = tapRandomEntry();
        // The random screen is started only after asynchronous checks, so the test waits for a
        // start before following it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        RandomActivity random = follow(home, RandomActivity.class);
        // An empty title means the first match has not arrived yet.
        waitUntil(() -> !text(random, R.id.title).isEmpty());
        Set<String> seen = new HashSet<>();
        // Counting from 1 gives 14 rounds; each records the shown title, requiring it to be new,
        // then taps next and waits for a different title, so the fifteenth video is on screen
        // afterwards.
        for (int i = 1; i < 15; i++) {      // 15 face-swap videos
            String shown = text(random, R.id.title);
            assertTrue(shown, seen.add(shown));
            click(random, R.id.next);
            waitUntil(() -> !text(random, R.id.title).equals(shown));
        }
        String last = text(random, R.id.title);
        // Asking for one more at the end of the server's list keeps the title and shows the
        // no-more-matches snackbar.
        click(random, R.id.next);
        waitUntil(() -> "没有更多可匹配的视频了".equals(snackbar(random)));
        assertEquals(last, text(random, R.id.title));
        click(random, R.id.use);
        Intent use = shadowOf(random).getNextStartedActivity();
        // Looking up the id carried by the intent proves that use passes the video currently on
        // screen.
        VideoItemBean.DataBean v = details(use.getStringExtra("VIDEO_ID"));
        assertEquals(v.getTitle(), last);
        // Joins expected and shown fields with | so one failure message shows them all; the film
        // is shown as 选自《…》 and the length goes through TimeFormate.Formate.
        assertEquals(v.getTitle() + "|选自《" + v.getFilm() + "》|" + v.getRole_name() + "|" + v.getPerformer_name() + "|"
                        + v.getPlay_brief() + "|" + v.getUse_sum() + "|" + TimeFormate.Formate(v.getTime_length()),
                String.join("|", text(random, R.id.title), text(random, R.id.from), text(random, R.id.name),
                        text(random, R.id.performer), text(random, R.id.des), text(random, R.id.use_num), text(random, R.id.time)));
        // The expected extras are id, title, file, cover, brief, role and use count, each followed
        // by a semicolon.
        assertEquals(v.getVideo_id() + ";" + v.getTitle() + ";" + v.getVideo_file() + ";" + v.getCover() + ";"
                + v.getPlay_brief() + ";" + v.getRole_name() + ";" + v.getUse_sum() + ";", extras(use));
        assertTrue(((ImageView) random.findViewById(R.id.img)).getDrawable() != null);   // the cover
        // Starting the player with the same intent checks that the screen accepts it.
        start(PlayVideoActivity.class, use);
    }

    /** 随机匹配 logged out → LoginActivity, without face material → RecordActivity; a token the server dropped → its msg. */
    @Test
    public void randomEntryNeedsLoginAndFaceMaterial() throws Exception {
        // With nobody logged in, LoginActivity starts at once, so no wait is needed before reading
        // it.
        HomeActivity home = tapRandomEntry();
        assertEquals(LoginActivity.class.getName(), started(home));
        String token = logIn("13900000022").getData().getToken();
        click(page(home.findViewById(R.id.viewpager), "随机匹配"));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // A logged-in user with no face material is sent to RecordActivity.
        follow(home, RecordActivity.class);
        // The session ends only on the server, so the app still sends the old token and shows the
        // server's 请先登录 reply.
        call("Logout", token);
        click(page(home.findViewById(R.id.viewpager), "随机匹配"));
        waitUntil(() -> "请先登录".equals(snackbar(home)));
        // Opened directly, RandomActivity runs the same check and shows the same message.
        RandomActivity random = start(RandomActivity.class);
        waitUntil(() -> "请先登录".equals(snackbar(random)));
    }

    @Test
    public void faceSwapFromTheListIsSubmittedAndShowsInMyWorks() throws Exception {
        userWithFace("13900000023");
        ClassListActivity list = openCategory("电视剧");
        // The 电视剧 category must show its 6 rows before a row can be tapped by title.
        waitRows(list, R.id.recycler, 6);
        tap(list, R.id.recycler, "西游新传");
        PlayVideoActivity play = follow(list, PlayVideoActivity.class);
        assertEquals("齐天大圣的新故事。", text(play, R.id.des));
        // With face material present, 换脸 submits a work and confirms it instead of opening
        // RecordActivity.
        click(play, R.id.changeface);
        waitUntil(() -> "作品已提交，可在我的页面查看进度".equals(snackbar(play)));
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.mine);
        MeHomeActivity me = follow(home, MeHomeActivity.class);
        click(me, R.id.right);
        RecyclerView works = me.findViewById(R.id.recycler);
        // Reads the adapter's data rather than the laid-out rows, and waits because the works list
        // arrives asynchronously.
        waitUntil(() -> ((BaseQuickAdapter) works.getAdapter()).getData().size() == 1);
        assertEquals("西游新传", ((ReleaseBean.DataBean) ((BaseQuickAdapter) works.getAdapter()).getData().get(0)).getTitle());
    }

    /** Started with an id only, the details come from the server; 换脸 without a user → LoginActivity, without face
     * material → RecordActivity with the id; a video the server refuses to swap → its msg; no extras at all → nothing. */
    @Test
    public void detailsAndFaceSwapBranches() throws Exception {
        // Only VIDEO_ID is passed, so the title can come only from the server's details reply.
        PlayVideoActivity play = start(PlayVideoActivity.class, new Intent(app(), PlayVideoActivity.class).putExtra("VIDEO_ID", "117"));
        waitUntil(() -> "重返十八岁".equals(text(play, R.id.title)));
        assertEquals("少年|33", text(play, R.id.name) + "|" + text(play, R.id.use_num));
        // The player is given the server's clip URL for the same id.
        assertEquals(server.baseUrl() + "media/clip/117.mp4", ((JCVideoPlayerStandard) play.findViewById(R.id.videoplayer)).url);
        click(play, R.id.changeface);
        assertEquals(LoginActivity.class.getName(), started(play));
        String token = logIn("13900000024").getData().getToken();
        click(play, R.id.changeface);
        waitUntil(() -> shadowOf(play).peekNextStartedActivity() != null);
        // RecordActivity receives the video id, so the recording is tied to this video.
        assertEquals("117", follow(play, RecordActivity.class).getIntent().getStringExtra("VIDEO_ID"));
        // After face material is uploaded, the refusal checked next is the server's answer for
        // video 110.
        call("uploadTableSentiment", token, "url", server.baseUrl() + "media/clip/201.mp4", "video_id", "117");
        PlayVideoActivity embedOnly = start(PlayVideoActivity.class, new Intent(app(), PlayVideoActivity.class).putExtra("VIDEO_ID", "110"));
        waitUntil(() -> "刘姥姥进大观园".equals(text(embedOnly, R.id.title)));
        click(embedOnly, R.id.changeface);
        waitUntil(() -> "该视频不支持换脸".equals(snackbar(embedOnly)));
        // Started with no extras at all, the screen leaves its title empty.
        PlayVideoActivity none = start(PlayVideoActivity.class);
        assertEquals("", text(none, R.id.title));
    }

    @Test
    public void greetingVideoPlaysFullScreen() {
        // Tapping a video in the 百年华章 category opens FullScreenPlayVideoActivity instead of
        // PlayVideoActivity.
        ClassListActivity list = openCategory("百年华章");
        waitRows(list, R.id.recycler, 3);
        tap(list, R.id.recycler, "百年华章·奋进");
        FullScreenPlayVideoActivity full = follow(list, FullScreenPlayVideoActivity.class);
        JCVideoPlayerStandard player = full.findViewById(R.id.videoplayer);
        assertEquals(server.baseUrl() + "media/clip/128.mp4", player.url);
        assertEquals("百年华章·奋进", player.titleTextView.getText().toString());
        // currentScreen shows that the player itself entered its full-screen state.
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
        click(full, R.id.back);
        assertTrue(full.isFinishing());
    }
}
