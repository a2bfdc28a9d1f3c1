// Stand-in for BaseRecyclerViewAdapterHelper 2.x's listener.OnItemClickListener (not served by any
// registry): only the members this app calls.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Reports single taps on the rows of a RecyclerView whose adapter is a {@link BaseQuickAdapter}.
 * The touch stream reaches it through {@link #onInterceptTouchEvent}; a tap up over a data row calls
 * {@link #onSimpleItemClick} with the data index (header rows are not counted and not reported).
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return reportTap(ev);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Only watching: the rows and the RecyclerView keep their own touch handling.
        return false;
    }

    private boolean reportTap(MotionEvent e) {
        RecyclerView rv = recyclerView;
        if (rv == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        int position = rv.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            position = rv.getChildLayoutPosition(child);
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int dataIndex = position - adapter.getHeaderLayoutCount();
        if (dataIndex < 0 || dataIndex >= adapter.getData().size()) {
            return false;
        }
        onSimpleItemClick(adapter, child, dataIndex);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
