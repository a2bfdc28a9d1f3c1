/*
 * Styles each ViewPager page by its offset from the centre. Pages less than one width away shrink
 * linearly from full size toward half size, stay opaque and move down. Pages about one position
 * away get a middle size at half opacity. All others are smallest, faintest and raised.
 */
package com.norvotor.ui.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DepthPageTransformer2 implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 1.0f;
    private static final float MIDDLE_SCALE = 0.65f;

    @Override
    public void transformPage(View page, float position) {
        LogUtils.e("挣点"+position);
        if((int)position==0){
            // The scale falls linearly with distance. For example, position 0.4 gives 0.5 + 0.5 *
            // 0.6 = 0.8, and position 0 gives 1.0.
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
            page.setTranslationY(100);
        }else{
            // This branch runs only when the magnitude of position is at least 1, so Math.round
            // picks the middle style for offsets up to about 1.5.
            if(Math.abs(Math.round(position))==1){
                page.setScaleX(MIDDLE_SCALE);
                page.setScaleY(MIDDLE_SCALE);
                page.setAlpha(0.5F);
                page.setTranslationY(30);
            }else{
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
                page.setAlpha(0.2F);
                page.setTranslationY(-30);
            }
        }

    }
}
