/*
 * Applies the same rounded clip with 8dp corners, e.g. 16px at density 2; it has only the XML
 * constructor.
 */
package com.norvotor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RoundImageView with 8dp corners.
 */
public class RoundImageView8 extends RoundImageView {

    public RoundImageView8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float radiusDp() {
        return 8;
    }
}
