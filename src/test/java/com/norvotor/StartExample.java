package com.norvotor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotor.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The README's start example: does the host's part of starting the app. It launches the launcher
 * activity against the server that server_url names (start it first) and prints what the home
 * screen shows. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void startTheApp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager categories = home.findViewById(R.id.viewpager);
        ViewPager videos = home.findViewById(R.id.viewpager2);
        for (int i = 0; i < 500 && (categories.getAdapter() == null || videos.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("分类: " + titles(categories));
        System.out.println("视频: " + titles(videos));
    }

    /** Pages through the pager as a user swipes and collects the title each page shows. */
    private static Set<String> titles(ViewPager pager) {
        Set<String> titles = new LinkedHashSet<>();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                collect(pager.getChildAt(c), titles);
            }
        }
        return titles;
    }

    private static void collect(View view, Set<String> titles) {
        if (view.getId() == R.id.title) titles.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), titles);
        }
    }
}
