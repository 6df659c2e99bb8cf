package com.welrovex.jdxksuper.anim;

import android.animation.TimeInterpolator;

/**
 * Ease-out timing: the cubic Bézier curve through (0, 0), (0, 0), (x2, 1) and (1, 1), as CSS
 * writes cubic-bezier(0, 0, x2, 1). 0.58 gives CSS's "ease-out": fast at first, slowing to the end.
 */
public class EaseInterpolator implements TimeInterpolator {

    private final float x2;

    public EaseInterpolator(float x2) {
        this.x2 = x2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // Finds the curve parameter t whose x is input (bisection, x(t) rises monotonically), then
        // returns y(t).
        float low = 0f;
        float high = 1f;
        float t = input;
        for (int i = 0; i < 30; i++) {
            t = (low + high) / 2f;
            if (bezier(t, 0f, x2) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        return bezier(t, 0f, 1f);
    }

    /**
     * One coordinate of the curve with end points 0 and 1 and control values c1 and c2.
     */
    private static float bezier(float t, float c1, float c2) {
        float u = 1f - t;
        return 3f * u * u * t * c1 + 3f * u * t * t * c2 + t * t * t;
    }
}
