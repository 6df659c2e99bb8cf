// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// FrameLayout whose content can be pulled down to refresh, with the obfuscated member names the app
// calls (a = set listeners / decider, b = finishRefresh, c = setEnableRefresh).
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.c.d;
import com.scwang.smartrefresh.layout.impl.b_2;

/**
 * Pulling the content down past the header's height and letting go starts a refresh: the header
 * stays shown and the refresh listener is called, until {@link #b(int)} finishes it.
 */
public class SmartRefreshLayout extends FrameLayout implements j {
    private final Header header;
    private final int headerHeight;
    private final int touchSlop;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;
    private ValueAnimator animator;
    private d refreshListener;
    private OnMultiPurposeListener movingListener;
    private b_2 boundaryDecider = new b_2();

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Header(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP);
        header.setTranslationY(-headerHeight);
        addView(header, 0, params);
    }

    /** {@code setEnableRefresh(boolean)}. */
    public SmartRefreshLayout c(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    /** The same switch as {@link #c(boolean)}, under the name some callers use. */
    public SmartRefreshLayout setRefreshEnabled(boolean enable) {
        return c(enable);
    }

    /**
     * Load-more switch. This layout has no load-more (no caller sets a load-more listener), so
     * there is nothing to switch: the call is accepted and changes nothing.
     */
    public SmartRefreshLayout setLoadMoreEnabled(boolean enable) {
        return this;
    }

    /** {@code setOnRefreshListener}. */
    public SmartRefreshLayout a(d listener) {
        refreshListener = listener;
        return this;
    }

    /** {@code setOnMultiPurposeListener}: told of every header move. */
    public SmartRefreshLayout a(OnMultiPurposeListener listener) {
        movingListener = listener;
        return this;
    }

    /** {@code setScrollBoundaryDecider}: decides when a pull may start. */
    public SmartRefreshLayout a(b_2 decider) {
        boundaryDecider = decider;
        return this;
    }

    /** {@code finishRefresh(delayMs)}: after the delay, the header goes back up. */
    public SmartRefreshLayout b(int delayMs) {
        postDelayed(() -> {
            refreshing = false;
            animateTo(0);
        }, delayMs);
        return this;
    }

    /** The content: the last child given to the layout (the header is the first). */
    private View content() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (!enableRefresh || refreshing || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop && boundaryDecider.a(content)) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableRefresh || refreshing || content() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && boundaryDecider.a(content())) {
                    dragging = true;
                }
                if (dragging) {
                    // half the finger's travel, up to the drag limit
                    moveTo((int) Math.min(Math.max(0, (event.getY() - downY - touchSlop) / 2), maxDragHeight()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && offset >= headerHeight;
                dragging = false;
                if (release) {
                    refreshing = true;
                    animateTo(headerHeight);
                    if (refreshListener != null) {
                        refreshListener.a_(this);
                    }
                } else {
                    animateTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int maxDragHeight() {
        return headerHeight * 5 / 2;
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue(), false));
        animator.start();
    }

    private void moveTo(int newOffset, boolean isDragging) {
        offset = newOffset;
        header.setTranslationY(newOffset - headerHeight);
        View content = content();
        if (content != null) {
            content.setTranslationY(newOffset);
        }
        if (movingListener != null) {
            movingListener.a(header, isDragging, newOffset / (float) headerHeight, newOffset, headerHeight, maxDragHeight());
        }
    }

    /** The header: a spinner above the content. */
    private static class Header extends FrameLayout implements g {
        Header(Context context) {
            super(context);
            addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
