package com.welrovex.jdxksuper.manager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A LinearLayoutManager whose smoothScrollToPosition runs slower than the platform's default, so
 * a horizontal book list glides visibly to its target (the scroll hint of the theme cards).
 */
public class ScrollSpeedLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds to scroll one inch; the default scroller uses 25.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public ScrollSpeedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        // RecyclerView passes the adapter count as a target for "scroll to the end"; clamp it.
        int count = state.getItemCount();
        if (count <= 0) {
            return;
        }
        scroller.setTargetPosition(Math.max(0, Math.min(position, count - 1)));
        startSmoothScroll(scroller);
    }
}
