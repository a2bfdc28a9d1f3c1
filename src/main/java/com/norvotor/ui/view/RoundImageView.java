/*
 * Draws an ImageView through a rounded-rectangle clip the size of the view. The radius comes from
 * radiusDp() and is converted to pixels once in the constructor, so subclasses change the corners
 * only by overriding that method.
 */
package com.norvotor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to rounded corners (4dp).
 */
public class RoundImageView extends ImageView {
    /**
     * Kept and reused so that onDraw allocates nothing per frame.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // radiusDp() is called from the constructor, so an override must return a value without
        // reading its own fields, which are not set yet. Example: 4dp at density 3 gives 12px.
        radius = radiusDp() * context.getResources().getDisplayMetrics().density;
    }

    protected float radiusDp() {
        return 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the reset, the reused path would collect one rounded rectangle per draw.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to this count drops the clip before later drawing on the canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
