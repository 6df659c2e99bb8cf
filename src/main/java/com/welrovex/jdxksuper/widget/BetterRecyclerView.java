/*
 * Sideways-swipe-aware RecyclerView. It records where a touch went down. Once a move travels
 * further sideways than vertically, by at least the system touch slop, it calls
 * Util.requestParentDisInterceptTE on itself and returns true to take the gesture.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.welrovex.jdxkcompoents.utils.Util;

public class BetterRecyclerView extends FixRecyclerView {

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
            case MotionEvent.ACTION_UP:
                intercept = false;
                break;
        }

        return intercept;
    }

}
