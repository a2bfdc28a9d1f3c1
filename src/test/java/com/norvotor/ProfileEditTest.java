/*
 * Walks through the profile editor EditInfoActivity and every screen it opens, then reads the user
 * back from the server to confirm each change was stored and shown. Text fields go through
 * UpdateInfoActivity, gender and avatar through popup menus, occupation through
 * OccupationActivity, birthday through a three-column picker dialog, and region through province,
 * city and town lists. Sub-screens started for a result are opened with openForResult and answered
 * with returnResult, in that order. MediaStoreHost is registered under MediaStore's authority so
 * the camera and gallery round trips can run: a call registers a file path and returns a numbered
 * content Uri, and a query on that Uri gives the path back.
 */
package com.norvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.norvotor.service.entity.UserBean;
import com.norvotor.ui.activity.CityActivity;
import com.norvotor.ui.activity.EditInfoActivity;
import com.norvotor.ui.activity.MeHomeActivity;
import com.norvotor.ui.activity.OccupationActivity;
import com.norvotor.ui.activity.ProvinceActivity;
import com.norvotor.ui.activity.SettingActivity;
import com.norvotor.ui.activity.TownActivity;
import com.norvotor.ui.activity.UpdateInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Job 14: edit profile (EditInfoActivity and the screens it opens), each change stored by the server. */
public class ProfileEditTest extends AppTest {

    /**
     * The device's media store, as far as the camera and gallery round trips use it: "scan_file" gives a
     * content Uri for a path (Intent turns a file:// EXTRA_OUTPUT into one), a query gives the path back.
     */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Static, so provider instances and the test share one list; the n-th registered path
         * answers Uri number n, counting from 1, and since only add is called the numbers only
         * grow.
         */
        static final List<String> paths = new ArrayList<>();

        /**
         * Ignores the method name and extras: every call stores the path and returns a Uri ending
         * in the new list size, so the first path becomes …/media/1 and the second …/media/2.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            paths.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
            return out;
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            // Reverses call: the last segment minus one indexes the list, so …/media/2 returns the
            // second path; a non-numeric or out-of-range segment throws.
            c.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return c;
        }

        /**
         * onCreate returns true so the provider counts as started; the other operations do nothing
         * and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Turns a content Uri back into a file path by reading the first column of the first row,
     * which is the DATA column MediaStoreHost fills.
     */
    private static String path(Uri media) {
        try (Cursor c = app().getContentResolver().query(media, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Opens the sub-screen EditInfoActivity started for a result. */
    private static <T extends Activity> T openForResult(EditInfoActivity edit, Class<T> type) {
        // peek leaves the request queued, so returnResult can later take the same intent with
        // getNextStartedActivityForResult.
        return start(type, shadowOf(edit).peekNextStartedActivityForResult().intent);
    }

    /** Hands the finished sub-screen's result back, as the system does. */
    private static void returnResult(EditInfoActivity edit, Activity sub) {
        // The sub-screen must already have finished itself through save, back or a list tap before
        // its result is delivered.
        assertTrue(sub.isFinishing());
        // Delivers the sub-screen's result code and intent as the answer to EditInfoActivity's
        // request, taking that request off the queue.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        idle();
    }

    private static void updateText(EditInfoActivity edit, int row, String value, boolean save) {
        click(edit, row);
        UpdateInfoActivity update = openForResult(edit, UpdateInfoActivity.class);
        type(update, R.id.content, value);
        // Back leaves without saving; returnResult still runs, so the request is taken off the
        // queue either way.
        click(update, save ? R.id.save : R.id.back);
        returnResult(edit, update);
    }

    private static void pickBirthday(EditInfoActivity edit, int year, int month, int day) {
        click(edit, R.id.rl_birthday);
        // The picker is the latest dialog shown, and its three NumberPicker columns are found by
        // the tags year, month and day.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View columns = picker.getWindow().getDecorView();
        ((NumberPicker) columns.findViewWithTag("year")).setValue(year);
        ((NumberPicker) columns.findViewWithTag("month")).setValue(month);
        ((NumberPicker) columns.findViewWithTag("day")).setValue(day);
        // Only the positive button applies the chosen date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void tapListRow(Activity screen, int rows, int row) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Rows load asynchronously; waiting for the exact count keeps the tap from landing on a
        // list that is not yet filled.
        waitUntil(() -> list.getChildCount() == rows);
        tapRow(list, row);
    }

    /**
     * entry is the popup item's id, where male picks the camera and womale the gallery; photo is
     * used only by the gallery branch and may be null for the camera.
     */
    private static void choosePhoto(EditInfoActivity edit, int entry, File photo, byte[] bytes) throws Exception {
        click(edit, R.id.rl_edit);
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry));
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (entry == R.id.male) {   // the camera writes to the output it was given
            // The camera request carries a content Uri that MediaStoreHost handed out, and path
            // resolves it to the file the camera writes.
            Files.write(new File(path((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))).toPath(), bytes);
        } else {                    // the gallery answers with a picture of the media store
            Files.write(photo.toPath(), bytes);
            // Registering the written file yields the content Uri that the gallery's result
            // carries as its data.
            Bundle scanned = app().getContentResolver().call(MediaStore.AUTHORITY, "scan_file", photo.getPath(), null);
            result.setData((Uri) scanned.getParcelable(Intent.EXTRA_STREAM));
        }
        // Both branches answer RESULT_OK; for the camera the result intent stays empty, and the
        // picture is only the file written to the requested output.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private UserBean.DataBean stored(String token) throws Exception {
        // Reads the user as the server stores it, so checks do not depend on what the screen
        // shows.
        return new Gson().fromJson(call("getUserInfo", token), UserBean.class).getData();
    }

    private static String get(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // Scanner.next returns only the first token up to whitespace, which is the whole body
            // for the single-word uploads used here, camera-shot and gallery-pick.
            return s.next();
        }
    }


    @Test
    public void eachChangeIsStoredAndShownHereAndOnTheProfile() throws Exception {
        // The provider must be registered before a photo is chosen, and both permissions are
        // granted so no permission request intervenes.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String token = logIn("13800000000").getData().getToken();
        // Building the profile through a controller lets it be stopped while settings are open and
        // restarted later, to check that it shows the edits.
        ActivityController<MeHomeActivity> profile = Robolectric.buildActivity(MeHomeActivity.class).setup();
        MeHomeActivity me = profile.get();
        click(me, R.id.mycenter);
        // Pausing and stopping the profile puts it in the background, as when settings open over
        // it.
        profile.pause().stop();
        SettingActivity settings = follow(me, SettingActivity.class);
        click(settings, R.id.edit_info);
        EditInfoActivity edit = follow(settings, EditInfoActivity.class);
        waitUntil(() -> text(edit, R.id.name).equals("演示用户"));
        assertEquals("男", text(edit, R.id.sex));

        // rl_account is the nickname row; the snackbar confirms the server accepted the change.
        updateText(edit, R.id.rl_account, "小明", true);
        waitUntil(() -> "更新用户信息完成".equals(snackbar(edit)));
        updateText(edit, R.id.rl_autograph, "天天向上", true);
        // Both the screen and the server must show the new signature.
        waitUntil(() -> text(edit, R.id.autograph).equals("天天向上") && "天天向上".equals(stored(token).getSlogan()));

        click(edit, R.id.rl_about);
        // Choosing womale in the gender popup stores gender "2" on the server.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.womale));
        waitUntil(() -> "2".equals(stored(token).getGender()));

        click(edit, R.id.rl_zhiye);
        OccupationActivity occupations = openForResult(edit, OccupationActivity.class);
        // The occupation list must have 8 rows; the one at index 3 is 工程师.
        tapListRow(occupations, 8, 3);
        returnResult(edit, occupations);
        waitUntil(() -> text(edit, R.id.zhiye).equals("工程师"));

        // Month 8 with day 25 shows as 1995-08-25, which falls in 处女座; the age check only asks for
        // at least 30, so it stays true as years pass.
        pickBirthday(edit, 1995, 8, 25);
        waitUntil(() -> text(edit, R.id.birthday).equals("1995-08-25"));
        assertEquals("处女座", text(edit, R.id.xingzuo));
        assertTrue(Integer.parseInt(text(edit, R.id.age)) >= 30);

        // The region lists are followed one by one rather than answered through returnResult.
        click(edit, R.id.rl_help);
        ProvinceActivity provinces = follow(edit, ProvinceActivity.class);
        // Index 0 of 3 provinces, then index 1 of 2 cities and of 2 towns, gives 广东省 深圳市 南山区.
        tapListRow(provinces, 3, 0);
        CityActivity cities = follow(provinces, CityActivity.class);
        tapListRow(cities, 2, 1);
        TownActivity towns = follow(cities, TownActivity.class);
        tapListRow(towns, 2, 1);
        assertTrue(towns.isFinishing());
        follow(towns, EditInfoActivity.class);   // TownActivity also starts a new EditInfoActivity
        // The region still reaches the first editor screen, the one all other checks read.
        waitUntil(() -> text(edit, R.id.city).equals("广东省 深圳市 南山区"));

        choosePhoto(edit, R.id.male, null, "camera-shot".getBytes());
        // The stored avatar URL ends in the user id 100000 followed by Avatar.jpg, so the gallery
        // upload below is read from the same URL.
        waitUntil(() -> stored(token).getHead_img().endsWith("/100000/Avatar.jpg"));
        String avatar = stored(token).getHead_img();
        // Fetching the URL returns exactly the bytes the camera branch wrote.
        assertEquals("camera-shot", get(avatar));
        choosePhoto(edit, R.id.womale, new File(app().getCacheDir(), "pick.jpg"), "gallery-pick".getBytes());
        waitUntil(() -> "gallery-pick".equals(get(avatar)));

        // Bringing the stopped profile back must show every edit made through the editor.
        profile.restart().start().resume();
        waitUntil(() -> text(me, R.id.name).equals("小明"));
        // ♀ reflects the gender change, followed by a two-digit age.
        assertTrue(text(me, R.id.age).matches("♀\\d\\d"));
        assertEquals("天天向上", text(me, R.id.autograph));
        assertEquals("工程师", text(me, R.id.zhiye));
        assertEquals("处女座", text(me, R.id.xingzuo));
        assertEquals("广东省 深圳市 南山区", text(me, R.id.province));
    }

    @Test
    public void cancelledAndRefusedChangesKeepTheStoredValues() throws Exception {
        // This user starts with no gender, birthday or occupation, shown as 保密, 未知 and empty
        // fields.
        String token = logIn("13900000005").getData().getToken();
        EditInfoActivity edit = start(EditInfoActivity.class);
        waitUntil(() -> text(edit, R.id.name).equals("用户0005"));
        assertEquals("保密", text(edit, R.id.sex));
        assertEquals("未知", text(edit, R.id.age));

        updateText(edit, R.id.rl_account, "没保存", false);   // back: no result
        click(edit, R.id.rl_zhiye);
        OccupationActivity occupations = openForResult(edit, OccupationActivity.class);
        // Back from the occupation list sends no selection, so the occupation stays empty.
        click(occupations, R.id.back);
        returnResult(edit, occupations);
        updateText(edit, R.id.rl_account, "", true);          // the server refuses an empty nickname
        pickBirthday(edit, 2100, 1, 1);                       // and a birthday in the future
        // A saved signature serves as the last step: once it shows with the unchanged nickname,
        // the earlier refused changes have been answered.
        updateText(edit, R.id.rl_autograph, "新签名", true);
        waitUntil(() -> text(edit, R.id.autograph).equals("新签名") && text(edit, R.id.name).equals("用户0005"));
        assertEquals("未知", text(edit, R.id.age));
        assertEquals("", text(edit, R.id.birthday));
        assertEquals("", text(edit, R.id.zhiye));
        // The server likewise kept the old nickname and the empty birthday and occupation.
        UserBean.DataBean user = stored(token);
        assertEquals("用户0005", user.getNickname());
        assertEquals("", user.getBirthday());
        assertEquals("", user.getOccupation());
        // the network is gone: the camera's photo is not uploaded, the user is told and the screen is free again
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        server.stop();
        choosePhoto(edit, R.id.male, null, "camera-shot".getBytes());
        waitUntil(() -> "上传失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void albumAsksForPermissionsThenOpensTheGallery() throws Exception {
        // No permissions are granted in this test, so each photo choice first asks for them.
        logIn("13800000000");
        EditInfoActivity edit = start(EditInfoActivity.class);
        // the camera asks for storage and the user denies it: no camera opens
        click(edit, R.id.rl_edit);
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.male));
        ShadowActivity.PermissionsRequest denied = shadowOf(edit).getLastRequestedPermission();
        // The answer goes straight to the activity as the system would deliver it, with a single
        // denied result.
        edit.onRequestPermissionsResult(denied.requestCode, denied.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent after = shadowOf(edit).getNextStartedActivity();   // only the permission request itself
        assertTrue(after == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(after.getAction()));
        click(edit, R.id.rl_edit);
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.womale));
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // The shadow is granted first, and the zero-filled results equal PERMISSION_GRANTED, which
        // is 0, so the activity goes on to open the gallery.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(Intent.ACTION_PICK, shadowOf(edit).getNextStartedActivity().getAction());
    }
}
