/*
 * Starts the launcher against the stub server and checks what it shows and where each page and
 * button leads. The page helper walks a pager one page at a time, because only pages near the
 * current one exist as child views. extras joins a player intent's seven string extras into one
 * string, so a whole start can be compared at once. The second test also logs a user in, then logs
 * that token out from outside the app, to see the launcher send a user the server no longer knows
 * to the login screen.
 */
package com.norvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvotor.ui.activity.*;

import org.junit.Test;

/** Job 1: the launcher shows the server's categories and newest videos, and its pages and buttons lead on. */
public class HomeActivityStartTest extends AppTest {
    @Test
    public void launcherShowsCategoriesAndVideosFromTheServer() {
        HomeActivity activity = start(HomeActivity.class);
        final ViewPager categories = activity.findViewById(R.id.viewpager);
        final ViewPager videos = activity.findViewById(R.id.viewpager2);
        // Both pagers get adapters only once the server's replies are in, so the counts are read
        // after that: six categories and ten newest videos.
        waitUntil(() -> categories.getAdapter() != null && videos.getAdapter() != null);
        assertEquals(6, categories.getAdapter().getCount());
        assertEquals(10, videos.getAdapter().getCount());
        assertEquals("随机匹配", text(activity, R.id.title));
    }

    /** The page of the pager that shows this title (the pager turned to it, as a swipe would). */
    static View page(ViewPager pager, String title) {
        waitUntil(() -> pager.getAdapter() != null);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // setCurrentItem without smooth scrolling turns the pager at once. idle then lets it
            // lay out that page's children so their titles can be read.
            pager.setCurrentItem(i, false);
            idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView t = pager.getChildAt(c).findViewById(R.id.title);
                if (t != null && title.contentEquals(t.getText())) return pager.getChildAt(c);
            }
        }
        fail("no page " + title);
        // fail throws, so this return is never reached; it is there only to satisfy the compiler.
        return null;
    }

    /** The seven extras a player gets, in order. */
    static String extras(Intent i) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"VIDEO_ID", "TITLE", "VIDEO_URL", "COVER_URL", "DES", "NAME", "NUM"}) {
            // A missing extra is appended as the text null, so every intent yields seven fields,
            // each ending in ';'.
            b.append(i.getStringExtra(k)).append(';');
        }
        return b.toString();
    }

    @Test
    public void pagesAndButtonsOpenTheirScreens() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        ViewPager categories = home.findViewById(R.id.viewpager), videos = home.findViewById(R.id.viewpager2);
        click(page(categories, "电视剧"));
        assertEquals("电视剧", text(follow(home, ClassListActivity.class), R.id.title));
        click(page(videos, "脱口秀时间"));   // usage 1
        // Media addresses are built on the stub server's own base URL, so the expected string is
        // built on it too.
        String u = server.baseUrl() + "media/";
        assertEquals("122;脱口秀时间;" + u + "clip/122.mp4;" + u + "cover/122.png;三分钟讲完一天的烦恼。;主持人;17;",
                extras(follow(home, PlayVideoActivity.class).getIntent()));
        click(page(videos, "歌声嘹亮"));     // usage 2
        assertEquals("121", follow(home, FullScreenPlayVideoActivity.class).getIntent().getStringExtra("VIDEO_ID"));
        click(page(videos, "舞林大会"));     // usage 3
        follow(home, FullScreenPlayVideoActivity.class);
        click(home, R.id.hot);
        assertEquals("热门", text(follow(home, FindListActivity.class), R.id.title));
        // With no stored user, the mine button starts the login screen. Once logIn has stored a
        // user, the same button opens MeHomeActivity.
        click(home, R.id.mine);
        assertEquals(LoginActivity.class.getName(), PlayVideoTest.started(home));
        String token = logIn("13900000011").getData().getToken();
        click(home, R.id.mine);
        follow(home, MeHomeActivity.class);
        // a stored user whose token the server no longer knows is sent to log in when the launcher shows
        call("Logout", token);
        HomeActivity again = start(HomeActivity.class);
        // The launcher only learns that the token is unknown from a server reply, so the test
        // waits for the started activity instead of reading it at once.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), PlayVideoTest.started(again));
    }
}
