/*
 * Turns vertical drags on a ListView into up and down callbacks while the list keeps scrolling as
 * usual. ACTION_DOWN stores the finger's y in lastY. Each ACTION_MOVE measures from that point,
 * and once the distance passes the system touch slop it calls the listener and moves lastY to the
 * current y. A long drag therefore fires again for each further slop-sized step.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that reports the direction of a drag: onUp when the finger moves up (the list scrolls
 * on), onDown when it moves down.
 */
public class AudioVideoListview extends ListView {

    public interface OnUpDownListener {
        void onUp();

        void onDown();
    }

    private OnUpDownListener upDownListener;
    private float lastY;
    private final int touchSlop;

    public AudioVideoListview(Context context) {
        this(context, null);
    }

    public AudioVideoListview(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AudioVideoListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The scaled touch slop is a px distance for this screen, so the same physical movement
        // triggers a callback on any density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAudioVideoUpDownListener(OnUpDownListener listener) {
        this.upDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For lastY 500 and y 480 with a slop of 16, dy is -20, which passes the slop and
                // fires onUp.
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    if (upDownListener != null) {
                        if (dy < 0) {
                            upDownListener.onUp();
                        } else {
                            upDownListener.onDown();
                        }
                    }
                    // Resetting here, and only past the slop, makes the next callback wait for a
                    // fresh slop-sized move.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Every event still goes to the ListView, so watching drags never stops the list from
        // scrolling.
        return super.onTouchEvent(ev);
    }
}
