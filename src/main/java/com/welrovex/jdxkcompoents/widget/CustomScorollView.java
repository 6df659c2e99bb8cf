/*
 * Extends ScrollView so that touch handling and scroll callbacks keep one scrolling flag and
 * report it to listeners. onTouchEvent tells the out-touch listener whether a gesture is a scroll
 * or a tap, clears the flag on release or cancel, and signals onBorder near the bottom. fling and
 * onScrollChanged set or clear the same isScroll and isFling fields that the state listener
 * receives. When scrolling is disabled, dispatchTouchEvent returns false, so no touch callback
 * fires.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScorollView extends ScrollView {
    OnScrollStateChangeListener onScrollStateChangeListener;
    OnScrollOutTouchListener onScrollOutTouchListener;
    private OnScrollListener onScrollListener;
    private int screenHeight;
    /**
     * Down position of the current gesture. The tap test in onTouchEvent measures movement from
     * here, and it is reset to 0 after a tap is reported.
     */
    float startX = 0;
    float startY = 0;
    /**
     * Distance subtracted from the child's height in the bottom-reach test of onTouchEvent.
     */
    float height;
    /**
     * True once onScrollChanged sees a jump above 20 px. Cleared on finger release, on cancel and
     * at the start of a fling.
     */
    private boolean isScroll = false;
    /**
     * When false, onScrollChanged skips onAutoScroll but still reports the scroll state.
     */
    private boolean updateHeader = true;
    private boolean isScrollEnable = true;
    /**
     * Set by fling so that the next small scroll step ends the scroll state.
     */
    private boolean isFling = false;

    public CustomScorollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Disabled scrolling swallows the event, so the base class never scrolls.
            if (!isScrollEnable) {
                return true;
            }
            if (null != onScrollOutTouchListener) {
                // While scrolling, every event is reported as a scroll, so a release after a drag
                // is never taken as a tap.
                if (isScroll) {
                    onScrollOutTouchListener.onScroll();
                } else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - startX) < 50
                        && Math.abs(ev.getY() - startY) < 50) {//点击事件
                    // A tap is an up event within 50 px of the down point on both axes. Down at
                    // (100,200) and up at (130,240) counts; up at (100,260) does not.
                    onScrollOutTouchListener.onTouch();
                    startX = 0;
                    startY = 0;
                }
            }
            // Ending the gesture always drops the scroll flag, even if onScrollChanged set it
            // during the drag.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                isScroll = false;
                if (null != onScrollStateChangeListener) {
                    onScrollStateChangeListener.onScrollStateChange(isScroll);
                }
            }
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                // Fires when the visible bottom edge (scrollY plus view height) reaches the
                // child's height minus height, and the child is taller than screenHeight minus
                // height. For example, a child of 2000, height 0 and a view of 800 fire once
                // scrollY reaches 1200.
                if (view.getMeasuredHeight() - height <= getScrollY() + getHeight() && view.getMeasuredHeight() > screenHeight - height) {
                    if (null != onScrollOutTouchListener) {
                        onScrollOutTouchListener.onBorder();
                    }
                }
            }
            // Records the down point before the base class starts tracking, for the tap test on
            // the later up event.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                startX = ev.getX();
                startY = ev.getY();
                return super.onTouchEvent(ev);
            }
            if (Math.abs(startY - ev.getY()) > 20 && Math.abs(startX - ev.getX()) < 50) {
                return super.onTouchEvent(ev);
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isScrollEnable) {
            return false;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void fling(int velocityY) {
        // A fling ends the drag state at once. isFling lets onScrollChanged end it again when the
        // fling slows to small steps.
        isScroll = false;
        isFling = true;
        if (null != onScrollStateChangeListener) {
            onScrollStateChangeListener.onScrollStateChange(isScroll);
        }
        super.fling(velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only a jump of more than 20 px in one callback marks scrolling. Smaller steps leave the
        // flag as it was, except that a small step during a fling ends the scroll state.
        if (Math.abs(t - oldt) > 20) {
            isScroll = true;
        } else if (isFling) {
            isScroll = false;
            isFling = false;
        }
        if (null != onScrollStateChangeListener) {
            onScrollStateChangeListener.onScrollStateChange(isScroll);
        }
        // onAutoScroll receives each position change, including those from a fling, unless
        // setUpdateHeader(false) was called.
        if (onScrollListener != null && updateHeader) {
            onScrollListener.onAutoScroll(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener onScrollStateChangeListener) {
        this.onScrollStateChangeListener = onScrollStateChangeListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnScrollOutTouchListener(OnScrollOutTouchListener onScrollOutTouchListener) {
        this.onScrollOutTouchListener = onScrollOutTouchListener;
    }

    public void setUpdateHeader(boolean updateHeader) {
        this.updateHeader = updateHeader;
    }

    /**
     * Takes effect on the next event. With false, this view reports every touch as unhandled.
     */
    public void setScrollEnable(boolean enable) {
        isScrollEnable = enable;
    }

    public interface OnScrollStateChangeListener {
        void onScrollStateChange(boolean isScrolling);
    }

    public interface OnScrollOutTouchListener {
        void onLimitTimeOut(boolean isLimitTimeOut);

        void onBorder();

        void onTouch();

        void onScroll();
    }

    /**
     * 记录当前CustomScrollView状态
     * 1.是否是滚动状态
     * 2. 是否滑动到顶部
     * 3. 是否滑动到底部
     */
    public interface OnScrollListener {
        void onTop();

        void onBottom();

        void onAutoScroll(int l, int t, int oldl, int oldt);

        void onScroll();
    }
}
