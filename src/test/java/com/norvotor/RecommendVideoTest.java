package com.norvotor;

import static com.norvotor.BrowseListTest.openCategory;
import static com.norvotor.BrowseListTest.search;
import static com.norvotor.BrowseListTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.norvotor.ui.activity.ClassListActivity;
import com.norvotor.ui.activity.UpRecommendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Job 7: recommending a video (UpRecommendActivity), with its time pickers and optional image. */
public class RecommendVideoTest extends AppTest {

    /** Opens the time picker under this label and turns its hours, minutes and seconds. */
    private static void pickTime(Activity a, int label, int h, int m, int s) {
        click(a, label);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("hours")).setValue(h);
        ((NumberPicker) picker.findViewWithTag("minutes")).setValue(m);
        ((NumberPicker) picker.findViewWithTag("seconds")).setValue(s);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A newer picker's documents: no file path to query, the picture only as a stream. */
    public static class PickerHost extends ProfileEditTest.MediaStoreHost {
        static File picked;

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    /** The user allows storage and camera, opens the gallery and picks this picture. */
    private static void pickImage(UpRecommendActivity up, Uri picture) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(up, R.id.img);
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.womale));
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The image the screen uploaded last, as the server holds it. */
    private byte[] uploaded(UpRecommendActivity up) throws Exception {
        // the SDK's public URL has no port (see the server's note); the object is on the server under its path
        try (InputStream in = new URL(server.baseUrl() + new URL(ReflectionHelpers.<String>getField(up, "url")).getPath().substring(1)).openStream()) {
            return readAll(in);
        }
    }

    @Test
    public void recommendWithAnUploadedImageFromTheSearchHeader() throws Exception {
        ClassListActivity list = openCategory("电影");
        search(list, "孙悟空");
        waitRows(list, R.id.recycler2, 2);
        click(((RecyclerView) list.findViewById(R.id.recycler2)).getChildAt(0).findViewById(R.id.zan));
        UpRecommendActivity up = follow(list, UpRecommendActivity.class);
        type(up, R.id.content, "大话西游");
        type(up, R.id.content2, "经典的喜剧");
        pickTime(up, R.id.textView4, 1, 2, 5);
        pickTime(up, R.id.textView3, 1, 5, 0);
        assertEquals("1时2分5秒▼|1时5分0秒▼", text(up, R.id.textView4) + "|" + text(up, R.id.textView3));
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 7, 7, 7};
        Files.write(photo.toPath(), bytes);
        pickImage(up, Uri.fromFile(photo));
        waitUntil(() -> !ReflectionHelpers.<String>getField(up, "url").isEmpty());
        assertTrue(Arrays.equals(bytes, uploaded(up)));
        // a picture the picker gives without a file path is sent from its stream
        PickerHost.picked = File.createTempFile("document", ".jpg");
        Files.write(PickerHost.picked.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 9});
        Robolectric.setupContentProvider(PickerHost.class, "com.example.picker");
        String first = ReflectionHelpers.getField(up, "url");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the image's key is named by the time
        pickImage(up, Uri.parse("content://com.example.picker/document/7"));
        waitUntil(() -> !first.equals(ReflectionHelpers.getField(up, "url")));
        assertTrue(Arrays.equals(new byte[]{(byte) 0xff, (byte) 0xd8, 9}, uploaded(up)));
        click(up, R.id.login);
        waitUntil(() -> "上传推荐视频成功".equals(snackbar(up)));
        assertFalse(up.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(up.isFinishing());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toByteArray();
    }

    /** Each empty field → its prompt; a start of 3 hours or more is refused; an end before the start → the server's msg. */
    @Test
    public void recommendFieldRules() throws Exception {
        UpRecommendActivity up = start(UpRecommendActivity.class);
        click(up, R.id.login);
        assertEquals("请先输入你心仪的剧名", snackbar(up));
        type(up, R.id.content, "甄嬛传");
        click(up, R.id.login);
        assertEquals("请先输入你推荐的理由", snackbar(up));
        type(up, R.id.content2, "台词好");
        click(up, R.id.login);
        assertEquals("请确定起始时间", snackbar(up));
        pickTime(up, R.id.textView4, 3, 0, 0);
        assertEquals("视频总时长要在3个小时之内", snackbar(up));
        click(up, R.id.login);
        assertEquals("请确定起始时间", snackbar(up));
        pickTime(up, R.id.textView4, 0, 40, 0);
        click(up, R.id.login);
        assertEquals("请确定最终时间", snackbar(up));
        pickTime(up, R.id.textView3, 0, 20, 0);
        click(up, R.id.login);
        waitUntil(() -> "结束时间必须晚于开始时间".equals(snackbar(up)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(up.isFinishing());
        // the network is gone: the image upload fails, the user is told and the screen is free again
        server.stop();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1});
        pickImage(up, Uri.fromFile(photo));
        waitUntil(() -> "上传失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
    }
}
