// Stand-in for hellocsl's GalleryLayoutManager (not served by any registry): only the members this
// app uses (ui/util/Transformer) plus what a RecyclerView.LayoutManager must have.
package github.hellocsl.layoutmanager.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal row of equally wide items (the width of the first one), the selected item centred.
 * Scrolling moves the row; the selected position is the item whose centre is nearest the middle.
 */
public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    private int itemWidth;
    /** How far the row has scrolled: 0 centres item 0, (n - 1) * itemWidth centres the last item. */
    private int scrollOffset;

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The adapter position nearest the middle, or -1 when there are no items. */
    public int getCurSelectedPosition() {
        if (getItemCount() == 0) {
            return -1;
        }
        if (itemWidth == 0) {
            return 0;
        }
        int position = Math.round(scrollOffset / (float) itemWidth);
        return Math.max(0, Math.min(getItemCount() - 1, position));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        fill(recycler, state.getItemCount());
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        if (itemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemWidth = Math.max(1, getDecoratedMeasuredWidth(first));
            recycler.recycleView(first);
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, (count - 1) * itemWidth));
        int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int firstLeft = centre - itemWidth / 2 - scrollOffset;
        for (int i = 0; i < count; i++) {
            int left = firstLeft + i * itemWidth;
            if (left + itemWidth <= 0) {
                continue;
            }
            if (left >= getWidth()) {
                break;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int height = getDecoratedMeasuredHeight(child);
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + height);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || dx == 0) {
            return 0;
        }
        int max = (count - 1) * itemWidth;
        int target = Math.max(0, Math.min(max, scrollOffset + dx));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, count);
        return consumed;
    }
}
