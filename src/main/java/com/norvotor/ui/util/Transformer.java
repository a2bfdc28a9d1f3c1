/*
 * Restyles gallery items around the current selection each time GalleryLayoutManager asks for a
 * child transform. When a selection exists, the first seven attached children are styled by the
 * selected position: the selected child goes to setMax, its direct neighbours get the middle
 * style, and the rest get the min style. The child passed to the call is then forced to full size,
 * full opacity and a downward shift when it sits near the centre. Each callback restyles all seven
 * children, not only the one passed in.
 */
package com.norvotor.ui.util;

import android.view.View;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

public class Transformer implements GalleryLayoutManager.ItemTransformer {

    private static final float MIN_SCALE = 0.6f;
    private static final float MAX_SCALE = 1.0f;
    private static final float MIDDLE_SCALE = 0.65f;

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View child, float fraction) {
        LogUtils.e("位置"+layoutManager.getCurSelectedPosition());
        // While the selected position is -1, the method changes nothing. The log line above still
        // runs on every callback.
        if(layoutManager.getCurSelectedPosition()!=-1){
            // With fewer than seven attached children, some of these may be null. setMiddle and
            // setMin skip null views.
            View child_0 = layoutManager.getChildAt(0);
            View child_1 = layoutManager.getChildAt(1);
            View child_2 = layoutManager.getChildAt(2);
            View child_3 = layoutManager.getChildAt(3);
            View child_4 = layoutManager.getChildAt(4);
            View child_5 = layoutManager.getChildAt(5);
            View child_6 = layoutManager.getChildAt(6);
            // The selected adapter position is used directly as a child index. For example,
            // position 3 makes children 2 and 4 middle and children 0, 1, 5 and 6 min. A position
            // above 6 matches no case and leaves the children as they were.
            switch (layoutManager.getCurSelectedPosition()){
                case 0:
                    setMax(child_0);
                    setMiddle(child_1);
                    setMin(child_2);
                    setMin(child_3);
                    setMin(child_4);
                    setMin(child_5);
                    setMin(child_6);
                    break;
                case 1:
                    setMiddle(child_0);
                    setMax(child_1);
                    setMiddle(child_2);
                    setMin(child_3);
                    setMin(child_4);
                    setMin(child_5);
                    setMin(child_6);
                    break;
                case 2:
                    setMin(child_0);
                    setMiddle(child_1);
                    setMax(child_2);
                    setMiddle(child_3);
                    setMin(child_4);
                    setMin(child_5);
                    setMin(child_6);
                    break;
                case 3:
                    setMin(child_0);
                    setMin(child_1);
                    setMiddle(child_2);
                    setMax(child_3);
                    setMiddle(child_4);
                    setMin(child_5);
                    setMin(child_6);
                    break;
                case 4:
                    setMin(child_0);
                    setMin(child_1);
                    setMin(child_2);
                    setMiddle(child_3);
                    setMax(child_4);
                    setMiddle(child_5);
                    setMin(child_6);
                    break;
                case 5:
                    setMin(child_0);
                    setMin(child_1);
                    setMin(child_2);
                    setMin(child_3);
                    setMiddle(child_4);
                    setMax(child_5);
                    setMiddle(child_6);
                    break;
                case 6:
                    setMin(child_0);
                    setMin(child_1);
                    setMin(child_2);
                    setMin(child_3);
                    setMin(child_4);
                    setMiddle(child_5);
                    setMax(child_6);
                    break;
            }

            // Casting to int truncates toward zero, so this holds for any fraction strictly
            // between -1 and 1. This step runs after the switch, so it overrides whatever style
            // the switch gave this child.
            if((int)fraction==0){
                child.setAlpha(1);
                child.setTranslationY(50);
                child.setScaleY(MAX_SCALE);
                child.setScaleX(MAX_SCALE);
            }
        }

    }
    public void setMax(View view){
    }
    /**
     * This is the neighbour style: larger, more opaque and lower than the min style.
     */
    public void setMiddle(View view){
        if(view!=null){
            view.setAlpha(0.6F);
            view.setTranslationY(10);
            view.setScaleY(MIDDLE_SCALE);
            view.setScaleX(MIDDLE_SCALE);
        }
    }

    /**
     * This is the style for items two or more places from the selection: scaled to 0.6, at half
     * opacity and raised 30 px.
     */
    public void setMin(View view){
        if(view!=null){
            view.setAlpha(0.5F);
            view.setTranslationY(-30);
            view.setScaleY(MIN_SCALE);
            view.setScaleX(MIN_SCALE);
        }
    }
}
