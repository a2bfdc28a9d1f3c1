package com.norvotor;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.norvotor.ui.activity.HomeActivity;

import org.junit.Test;

/** Job 1: the launcher shows the server's categories and newest videos. */
public class HomeActivityStartTest extends AppTest {
    @Test
    public void launcherShowsCategoriesAndVideosFromTheServer() {
        HomeActivity activity = start(HomeActivity.class);
        final ViewPager categories = activity.findViewById(R.id.viewpager);
        final ViewPager videos = activity.findViewById(R.id.viewpager2);
        waitUntil(() -> categories.getAdapter() != null && videos.getAdapter() != null);
        assertEquals(6, categories.getAdapter().getCount());
        assertEquals(10, videos.getAdapter().getCount());
        assertEquals("随机匹配", text(activity, R.id.title));
    }
}
