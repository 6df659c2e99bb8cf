package com.welrovex.jdxksuper.helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for an icon: it is dimmed while a finger is on it and restored when the finger
 * leaves. The touch is not consumed, so the icon's click listener still fires.
 */
public class PressEffectListener implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
