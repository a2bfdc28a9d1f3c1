package com.norvotor.ui.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MAX_SCALE = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        // (int) truncates toward zero, so this is 0 for any position strictly between -1 and 1, i.e.
        // the centred page and the pages sliding into or out of centre.
        Log.e("tag",position+"+++++++++");
        if((int)position==0){
            // Grows linearly from 0.9 at one page off to 1.0 at centre; position 0.5 gives 0.9 +
            // 0.1 * 0.5 = 0.95.
            float scaleFactor = MIN_SCALE
                    + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            if (position > 0) {
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor * 2);
            }
            page.setScaleY(scaleFactor);
            page.setAlpha(1);
        }else{
            // Pages one or more slots away stay at the minimum scale and are dimmed.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(0.2F);
        }

    }
}
