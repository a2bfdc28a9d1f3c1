/*
 * Drives RecordActivity against the per-test stub server: a logged-in user, with camera, audio and
 * storage granted, goes through four demo clips and four recordings, then uploads them. The
 * helpers read what the screen shows (the player's url, view visibility) and count files in the
 * app's video/output folder to know when a recording has finished. One test starts the recorder
 * from PlayVideoActivity and checks that the next tap there submits the work. The other two cover
 * the beauty popup and back keys, then an upload the server refuses and one that fails with the
 * server stopped.
 */
package com.norvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotor.ui.activity.PlayVideoActivity;
import com.norvotor.ui.activity.RecordActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Job 11: face material recording (demo clips, four parts, OSS upload, uploadTableSentiment). */
public class RecordActivityTest extends AppTest {

    /**
     * The url field holds the demo clip the screen set; it stays empty until the clip arrives from
     * the server.
     */
    private static String clip(RecordActivity a) {
        return ((JCVideoPlayerStandard) a.findViewById(R.id.videoplayer)).url;
    }

    private static boolean shown(RecordActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The four parts as a user does them: close the demo, record, next; the next demo comes 2 s later. */
    private static void recordFourParts(RecordActivity a) {
        // Each recording adds one entry here, so the entry count is the number of parts recorded
        // so far.
        File out = new File(app().getExternalFilesDir(null), "video/output");
        for (int part = 1; part <= 4; part++) {
            // Part n expects demo clip 20n, e.g. part 3 ends with /media/clip/203.mp4; the actual
            // url is the failure message.
            assertTrue(clip(a), clip(a).endsWith("/media/clip/20" + part + ".mp4"));
            assertTrue(shown(a, R.id.videoplayer));
            click(a, R.id.next);
            assertFalse(shown(a, R.id.videoplayer));
            assertTrue(text(a, R.id.tv_video_txt).startsWith(part + "/4"));
            click(a, R.id.start_record);
            final int parts = part;   // each part is a recording of its own
            // The file appears off the main thread, so the loop idles and polls until the count
            // reaches this part's number.
            waitUntil(() -> out.list() != null && out.list().length == parts);
            click(a, R.id.next_txt);
            // The next demo comes 2 s after next_txt, so the clock is moved on; after part 4 there
            // is no demo, only the completion snackbar.
            if (part < 4) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals("表情操已完成录制.", snackbar(a));
        assertTrue(shown(a, R.id.start_upload));
    }

    /**
     * Granted on the application before the screen asks, so no permission prompt stops the flow.
     */
    private static void grantRecording() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private RecordActivity openFromPlayVideo(PlayVideoActivity play) {
        click(play, R.id.changeface);
        // RecordActivity is started only after a server reply, so wait for the start intent before
        // following it.
        waitUntil(() -> shadowOf(play).peekNextStartedActivity() != null);
        RecordActivity a = follow(play, RecordActivity.class);
        waitUntil(() -> !TextUtils.isEmpty(clip(a)));
        return a;
    }

    @Test
    public void recordsFourPartsUploadsThemAndTheServerThenHasFaceMaterial() throws Exception {
        logIn("13900000001");
        grantRecording();
        PlayVideoActivity play = start(PlayVideoActivity.class, new Intent(app(), PlayVideoActivity.class)
                .putExtra("VIDEO_ID", "101").putExtra("TITLE", "大闹天宫")
                .putExtra("VIDEO_URL", server.baseUrl() + "media/clip/101.mp4"));
        RecordActivity a = openFromPlayVideo(play);
        assertTrue(text(a, R.id.tv_video_top_txt).startsWith("只需要录制一次"));
        recordFourParts(a);

        click(a, R.id.start_upload);
        waitUntil(() -> "上传成功".equals(snackbar(a)));
        // The success snackbar is followed within one second by finishing and starting
        // PlayVideoActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // back on the open PlayVideoActivity (singleTask): the server now knows the face, the work is submitted
        click(play, R.id.changeface);
        // With face material now on the server, changeface submits the work instead of opening the
        // recorder, so no activity is started.
        waitUntil(() -> "作品已提交，可在我的页面查看进度".equals(snackbar(play)));
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void beautyPopupDemoHidingAndTheBackKeys() throws Exception {
        logIn("13900000002");
        RecordActivity a = start(RecordActivity.class);
        waitUntil(() -> !TextUtils.isEmpty(clip(a)));

        click(a, R.id.meiyan);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView levels = popup.getContentView().findViewById(R.id.recycler);
        idle();
        // Taps level 5, then level 2; after each tap only the tapped row has the checked shape, so
        // the earlier choice must be cleared.
        for (int tapped : new int[]{4, 1}) {
            tapRow(levels, tapped);
            for (int i = 0; i < 5; i++) {
                TextView level = (TextView) levels.getChildAt(i);
                assertEquals(String.valueOf(i + 1), level.getText().toString());
                assertEquals(i == tapped ? R.drawable.shape_item_meiyan_checked : R.drawable.shape_item_meiyan,
                        shadowOf(level.getBackground()).getCreatedFromResId());
            }
        }
        click(popup.getContentView().findViewById(R.id.cancel));
        assertFalse(popup.isShowing());

        // closing the demo hides the player but keeps the first instructions and the part count
        click(a, R.id.backhide);
        assertFalse(shown(a, R.id.videoplayer));
        assertTrue(shown(a, R.id.tv_video_top_txt));
        click(a, R.id.next);
        assertTrue(text(a, R.id.tv_video_txt).startsWith("1/4"));

        // once recording runs the back key does nothing; the back button still leaves
        click(a, R.id.mCapture);
        File out = new File(app().getExternalFilesDir(null), "video/output");
        // Waits for the first recording's file so the back key is tested while recording has
        // begun.
        waitUntil(() -> out.list() != null && out.list().length == 1);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // The back button is reached through its content description, checked here before it is
        // tapped.
        assertEquals("返回", a.findViewById(R.id.back).getContentDescription());
        click(a, R.id.back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void uploadRefusedByTheServerKeepsTheUserOnTheScreen() throws Exception {
        // The token is kept so the session can be ended on the server directly, as another device
        // would.
        String token = logIn("13900000003").getData().getToken();
        grantRecording();
        RecordActivity a = start(RecordActivity.class, new Intent(app(), RecordActivity.class).putExtra("VIDEO_ID", "101"));
        waitUntil(() -> !TextUtils.isEmpty(clip(a)));
        recordFourParts(a);
        call("Logout", token);  // the session ends elsewhere
        click(a, R.id.start_upload);
        waitUntil(() -> "请先登录".equals(snackbar(a)));
        // Two seconds covers the one-second finish seen on success; a refusal must neither finish
        // nor start another screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        server.stop();   // the network is gone: the upload fails, the user is told and the screen is free
        click(a, R.id.start_upload);
        // Both the toast and a dismissed loading dialog are required, so a failure must release
        // the screen, not only report.
        waitUntil(() -> "上传失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
    }
}
