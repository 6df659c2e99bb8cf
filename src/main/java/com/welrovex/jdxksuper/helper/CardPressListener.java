package com.welrovex.jdxksuper.helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a card: the card shrinks a little while a finger is on it and springs back
 * when the finger leaves. The touch is not consumed, so the card's click listener still fires.
 */
public class CardPressListener implements View.OnTouchListener {

    private static final float PRESSED_SCALE = 0.97f;
    private static final long DURATION = 100L;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                break;
            default:
                break;
        }
        return false;
    }
}
