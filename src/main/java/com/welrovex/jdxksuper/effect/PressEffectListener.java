package com.welrovex.jdxksuper.effect;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view is dimmed to pressedAlpha while a finger is on it and goes back to
 * normalAlpha (1 unless given) when the finger leaves. The touch is not consumed, so the view's
 * click listener still fires.
 */
public class PressEffectListener implements View.OnTouchListener {

    private final float pressedAlpha;
    private final float normalAlpha;

    public PressEffectListener(float pressedAlpha) {
        this(pressedAlpha, 1.0f);
    }

    public PressEffectListener(float pressedAlpha, float normalAlpha) {
        this.pressedAlpha = pressedAlpha;
        this.normalAlpha = normalAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(normalAlpha);
                break;
            default:
                break;
        }
        return false;
    }
}
