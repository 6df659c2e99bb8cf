/*
 * A ViewPager whose swipe paging is off by default and can be switched on with setScroll.
 * setLockPage makes both setCurrentItem overloads ignore requests.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollControllViewPager extends ViewPager {

    /**
     * False by default, so a freshly inflated pager ignores swipes until setScroll(true) is
     * called.
     */
    private boolean scrollEnabled = false;
    private boolean pageLocked = false;

    public ScrollControllViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        if(!pageLocked) {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if(!pageLocked) {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 不允许滑动时不拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves events to child views, so pages stay tappable while swiping is
        // off.
        if(scrollEnabled) return super.onInterceptTouchEvent(ev);
        return false;
    }

    /**
     * 不允许滑动时直接消耗触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollEnabled) return super.onTouchEvent(ev);
        // Returns true to swallow the gesture, so it does not reach the parent or start a drag.
        return true;
    }

    /**
     * 是否可以滑动
     * @param canScroll 设置是否可以滑动
     */
    public void setScroll(boolean canScroll) {
        scrollEnabled = canScroll;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * 设置是否锁定viewPager 锁定时不切换页面
     */
    public void setLockPage(boolean lockPage) {
        pageLocked = lockPage;
    }
}
