// Stand-in for ExpectAnim's Expectations under the obfuscated name
// com.github.florent37.expectanim.a.c (renamed c_2 by the decompiler): the end states the app asks for.
package com.github.florent37.expectanim.a;

import android.content.res.Resources;
import android.util.Property;
import android.view.Gravity;
import android.view.View;

import com.github.florent37.expectanim.a.d.b_2;

import java.util.Map;

public final class c_2 {

    private c_2() {
    }

    /** {@code atItsOriginalPosition()}: no translation. */
    public static AnimExpectation a() {
        return new AnimExpectation() {
            @Override
            public void values(View view, Map<Property<View, Float>, Float> values) {
                values.put(View.TRANSLATION_X, 0f);
                values.put(View.TRANSLATION_Y, 0f);
            }
        };
    }

    /** {@code outOfScreen(gravities)}: moved past the window's edge on each side given (LEFT, RIGHT, TOP, BOTTOM). */
    public static AnimExpectation a(final int... gravities) {
        return new AnimExpectation() {
            @Override
            public void values(View view, Map<Property<View, Float>, Float> values) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                float left = location[0] - view.getTranslationX();
                float top = location[1] - view.getTranslationY();
                View root = view.getRootView();
                for (int gravity : gravities) {
                    if (gravity == Gravity.LEFT) {
                        values.put(View.TRANSLATION_X, -(left + view.getWidth()));
                    } else if (gravity == Gravity.RIGHT) {
                        values.put(View.TRANSLATION_X, root.getWidth() - left);
                    } else if (gravity == Gravity.TOP) {
                        values.put(View.TRANSLATION_Y, -(top + view.getHeight()));
                    } else if (gravity == Gravity.BOTTOM) {
                        values.put(View.TRANSLATION_Y, root.getHeight() - top);
                    }
                }
            }
        };
    }

    /** {@code belowOf(other)}: moved down until its top meets the bottom of {@code other}. */
    public static AnimExpectation a(final View other) {
        return new AnimExpectation() {
            @Override
            public void values(View view, Map<Property<View, Float>, Float> values) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                float top = location[1] - view.getTranslationY();
                other.getLocationInWindow(location);
                values.put(View.TRANSLATION_Y, location[1] + other.getHeight() - top);
            }
        };
    }

    /** {@code alpha(value)}. */
    public static AnimExpectation a(final float alpha) {
        return new AnimExpectation() {
            @Override
            public void values(View view, Map<Property<View, Float>, Float> values) {
                values.put(View.ALPHA, alpha);
            }
        };
    }

    /** {@code topOfParent()}; {@code .a(dp)} adds a margin. */
    public static ParentTop b() {
        return new ParentTop();
    }

    /** The view's top at its parent's top, plus a margin. */
    public static class ParentTop extends b_2 {
        private float marginPx;

        ParentTop() {
            a(true);
        }

        /** {@code withMarginDp(dp)}. */
        public ParentTop a(float marginDp) {
            marginPx = marginDp * Resources.getSystem().getDisplayMetrics().density;
            return this;
        }

        @Override
        public Float a(View view) {
            return null;
        }

        @Override
        public Float b(View view) {
            return marginPx;
        }
    }
}
