/*
 * Drives the category screen and the hot-list screen against the stub server the way a user would:
 * opening them from the launcher, waiting for rows, scrolling to the end to load further pages,
 * pulling down to refresh, searching, and tapping rows to see which player the app starts. The
 * static helpers read rows straight from each list's BaseQuickAdapter data, so a row counts as
 * soon as the adapter holds it, even before it is laid out. Waits go through waitUntil and settle,
 * which idle the main looper until a condition holds or the loading dialog closes.
 */
package com.norvotor;

import static com.norvotor.HomeActivityStartTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.ui.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 2 and 3: the category list and the hot list (pages, pull-to-refresh, search, opening a video). */
public class BrowseListTest extends AppTest {

    /**
     * Goes through the launcher so the category screen starts with the intent the launcher builds
     * for it, not one made up here.
     */
    static ClassListActivity openCategory(String title) {
        HomeActivity home = start(HomeActivity.class);
        click(page(home.findViewById(R.id.viewpager), title));
        return follow(home, ClassListActivity.class);
    }

    /** The titles the list holds. */
    static List<String> titles(Activity a, int list) {
        List<String> out = new ArrayList<>();
        // Each item is cast to VideoItemBean.DataBean, so only data rows are counted. Rows outside
        // the data, such as the header at position 0 that tap skips with its +1, are not counted.
        for (Object o : ((BaseQuickAdapter) ((RecyclerView) a.findViewById(list)).getAdapter()).getData()) {
            out.add(((VideoItemBean.DataBean) o).getTitle());
        }
        return out;
    }

    static void waitRows(Activity a, int list, int n) {
        try {
            // On timeout the bare error from waitUntil is replaced by one naming the wanted count
            // and the titles held, e.g. "13 rows wanted, the list holds [...]".
            waitUntil(() -> titles(a, list).size() == n);
        } catch (AssertionError e) {
            throw new AssertionError(n + " rows wanted, the list holds " + titles(a, list));
        }
    }

    /** Scrolls to the row with this title and taps it (a while after any earlier tap). */
    static void tap(Activity a, int list, String title) {
        RecyclerView r = a.findViewById(list);
        // The adapter position is the title's index in the data plus one for the header row in
        // front of it. A missing title gives indexOf -1, which becomes position 0, and the loop
        // below then finds no row and fails.
        r.scrollToPosition(titles(a, list).indexOf(title) + 1);
        idle();
        // Only laid-out children are searched, so the scroll above must bring the row on screen
        // first. The child index found is what tapRow needs.
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView t = r.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) {
                ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);   // two taps on one spot in 300 ms are a double tap
                tapRow(r, i);
                return;
            }
        }
        fail("no row " + title);
    }

    /** Scrolls to the last row and waits for the answer to any page that asked for (its loading dialog closes). */
    static void scrollToEnd(Activity a) {
        RecyclerView r = a.findViewById(R.id.recycler);
        // The count includes rows beyond the data, so this reaches the very last row, which is
        // what makes the screen ask for the next page.
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        idle();
        // settle returns at its first check when no loading dialog is showing, so this costs
        // nothing when no page was asked for.
        settle();
    }

    /** Waits until no page is being asked for (the loading dialog is closed). */
    static void settle() {
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the words and presses the keyboard's search key in the focused field. */
    static void search(Activity a, String words) {
        EditText field = a.findViewById(R.id.content);
        shadowOf(a).setCurrentFocus(field);
        type(a, R.id.content, words);
        // IME_ACTION_SEARCH is the action the keyboard's search key sends. Calling onEditorAction
        // hands it to the field's listener as if the key were pressed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The no-result header ("没有找到相关视频") at the top of the first list. */
    static boolean noResultShown(Activity a) {
        RecyclerView r = a.findViewById(R.id.recycler);
        r.scrollToPosition(0);
        idle();
        // isShown also needs every parent to be visible, so a hidden header, or a first child
        // without it, counts as not shown.
        return r.getVisibility() == View.VISIBLE && r.getChildAt(0).findViewById(R.id.zan).isShown();
    }

    /** At the top of the list a finger pulls it down; the spinner's view animation is drawn frame by frame until it notifies. */
    static void pull(Activity a) {
        SwipeRefreshLayout s = a.findViewById(R.id.swipelayout);
        ((RecyclerView) a.findViewById(R.id.recycler)).scrollToPosition(0);
        idle();
        settle();
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        float x = s.getWidth() / 2f;
        // Worked numbers: the finger goes down at y=10 and moves 30 px every 10 ms for 20 steps,
        // reaching 610 at 200 ms. It lifts at 610 at 300 ms. That 600 px drag is well past the
        // layout's refresh trigger distance.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
        }
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("the pull was not taken", s.isRefreshing());
        View root = s.getRootView();
        // An off-screen bitmap the size of the root view gives draw somewhere to render, so the
        // spinner's animation is stepped the way drawing steps it on a device.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames 50 ms apart advance the clock by one second. Before each draw,
        // mDrawingTime in the root's attach info is set to the new uptime, because view animations
        // read their current time from the drawing time.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
        // Real view animations are a static Robolectric setting, so it is switched back off here
        // to keep it out of later tests.
        ShadowView.setUseRealViewAnimations(false);
        waitUntil(() -> !s.isRefreshing());
    }

    @Test
    public void categoryListPagesRefreshesSearchesAndOpens() {
        ClassListActivity list = openCategory("电影");
        assertEquals("电影", text(list, R.id.title));
        // The first page holds ten rows. Scrolling to the end loads three more, 13 in all, ending
        // with 大闹天宫. A pull then drops the extra page and leaves the first ten.
        waitRows(list, R.id.recycler, 10);
        assertEquals(Arrays.asList("智取生辰纲", "千里走单骑", "霸王别姬"), titles(list, R.id.recycler).subList(0, 3));
        scrollToEnd(list);
        waitRows(list, R.id.recycler, 13);
        assertEquals("大闹天宫", titles(list, R.id.recycler).get(12));
        pull(list);
        waitRows(list, R.id.recycler, 10);
        // A search fills the second list and hides the first. The second list's first child is a
        // header reading 相关视频, and the rows after it are the three matches.
        search(list, "西游");
        waitRows(list, R.id.recycler2, 3);
        assertEquals(Arrays.asList("女儿国", "三打白骨精", "大闹天宫"), titles(list, R.id.recycler2));
        assertEquals(View.GONE, list.findViewById(R.id.recycler).getVisibility());
        assertEquals("相关视频", ((TextView) ((RecyclerView) list.findViewById(R.id.recycler2)).getChildAt(0).findViewById(R.id.text)).getText().toString());
        tap(list, R.id.recycler2, "三打白骨精");
        assertEquals("102", follow(list, PlayVideoActivity.class).getIntent().getStringExtra("VIDEO_ID"));
        // Cancel empties the field and hides the search results.
        click(list, R.id.cancel);
        assertEquals("", text(list, R.id.content));
        assertEquals(View.GONE, list.findViewById(R.id.recycler2).getVisibility());
        // A search with no match hides the result list and shows the no-result header over the
        // unchanged ten rows. Cancel removes that header again.
        search(list, "不存在的片名");
        waitUntil(() -> list.findViewById(R.id.recycler2).getVisibility() == View.GONE);
        assertTrue(noResultShown(list));
        assertEquals(10, titles(list, R.id.recycler).size());
        click(list, R.id.cancel);
        assertFalse(noResultShown(list));
        tap(list, R.id.recycler, "智取生辰纲");    // usage 3
        follow(list, FullScreenPlayVideoActivity.class);
    }

    /** The page after the last adds nothing and asks no more; usage picks the player; the 20-character warning; an empty search is refused by the server. */
    @Test
    public void categoryPagingEndsAndSearchRules() {
        ClassListActivity list = openCategory("综艺");
        // This category has only four videos. Scrolling to the end asks for a next page, which
        // brings nothing, so the same four stay in order.
        waitRows(list, R.id.recycler, 4);
        scrollToEnd(list);
        assertEquals(Arrays.asList("舞林大会", "脱口秀时间", "歌声嘹亮", "欢乐喜剧人"), titles(list, R.id.recycler));
        // Each video's usage picks the player, as on the launcher: 脱口秀时间 opens PlayVideoActivity
        // and 歌声嘹亮 opens FullScreenPlayVideoActivity.
        tap(list, R.id.recycler, "脱口秀时间");
        follow(list, PlayVideoActivity.class);
        tap(list, R.id.recycler, "歌声嘹亮");
        follow(list, FullScreenPlayVideoActivity.class);
        // This is twenty-one characters (ten, ten, then one more), one over the limit. The warning
        // shows as a Snackbar as soon as the text is set, without pressing the search key.
        type(list, R.id.content, "一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("搜索关键字不能超过20字哦", snackbar(list));
        search(list, "");
        waitUntil(() -> list.findViewById(R.id.recycler2).getVisibility() == View.GONE);
        assertTrue(noResultShown(list));
        list.setVideoData("{\"code\":1,\"msg\":\"服务器繁忙\"}");   // a reply without a list keeps the list
        assertEquals(4, titles(list, R.id.recycler).size());
        // "0" (the random entry) asks nothing and leaves no loading shown
        start(ClassListActivity.class, new Intent(app(), ClassListActivity.class).putExtra("VIDEO_ID", "0"));
        settle();
    }

    @Test
    public void hotListPagesByUseRefreshesSearchesAndOpens() {
        // The hot list grows page by page: two scrolls to the end take it from 10 to 20 and then
        // 29. A third scroll adds nothing, so 29 is its full length.
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.hot);
        FindListActivity hot = follow(home, FindListActivity.class);
        waitRows(hot, R.id.recycler, 10);
        assertEquals(Arrays.asList("霸王别姬", "草船借箭", "大闹天宫"), titles(hot, R.id.recycler).subList(0, 3));
        scrollToEnd(hot);
        waitRows(hot, R.id.recycler, 20);
        scrollToEnd(hot);
        waitRows(hot, R.id.recycler, 29);
        scrollToEnd(hot);
        assertEquals(29, titles(hot, R.id.recycler).size());
        pull(hot);
        waitRows(hot, R.id.recycler, 10);
        // 诸葛亮 matches two videos. 草船借箭 opens the small player with id 104, and 舌战群儒 opens the
        // full-screen one.
        search(hot, "诸葛亮");
        waitRows(hot, R.id.recycler2, 2);
        assertEquals(Arrays.asList("草船借箭", "舌战群儒"), titles(hot, R.id.recycler2));
        tap(hot, R.id.recycler2, "草船借箭");
        assertEquals("104", follow(hot, PlayVideoActivity.class).getIntent().getStringExtra("VIDEO_ID"));
        tap(hot, R.id.recycler2, "舌战群儒");
        follow(hot, FullScreenPlayVideoActivity.class);
        // With no match, the results list is hidden and the no-result header is shown. Cancel
        // clears the header and keeps the result list hidden.
        search(hot, "无此视频");
        waitUntil(() -> hot.findViewById(R.id.recycler2).getVisibility() == View.GONE);
        assertTrue(noResultShown(hot));
        click(hot, R.id.cancel);
        assertFalse(noResultShown(hot));
        assertEquals(View.GONE, hot.findViewById(R.id.recycler2).getVisibility());
        hot.setVideoData("{\"code\":1,\"msg\":\"服务器繁忙\"}");   // a reply without a list keeps the list
        assertEquals(10, titles(hot, R.id.recycler).size());
    }
}
