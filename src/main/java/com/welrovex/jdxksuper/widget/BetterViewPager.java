/*
 * ViewPager with the same sideways-swipe rule as BetterRecyclerView. The down point is stored, and
 * a move whose horizontal distance exceeds its vertical one and reaches the scaled touch slop
 * calls Util.requestParentDisInterceptTE and forces interception.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.welrovex.jdxkcompoents.utils.Util;

public class BetterViewPager extends ViewPager{

    /**
     * defStyle is accepted but not passed on, so both constructors build the pager from context
     * and attrs only.
     */
    public BetterViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public BetterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distY = Math.abs(ev.getY() - downY);
                float distX = Math.abs(ev.getX() - downX);
                if (distX > distY && distX >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    Util.requestParentDisInterceptTE(this);
                    intercept = true;
                }
                break;
            // On release the method returns false whatever the superclass answered.
            case MotionEvent.ACTION_UP:
                intercept = false;
                break;
        }

        return intercept;
    }

}
