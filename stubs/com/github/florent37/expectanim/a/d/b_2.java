// Stand-in for ExpectAnim's PositionAnimExpectation under the obfuscated name
// com.github.florent37.expectanim.a.d.b (renamed b_2 by the decompiler): a view position, given as
// x and y in the parent, for the axes switched on.
package com.github.florent37.expectanim.a.d;

import android.util.Property;
import android.view.View;

import com.github.florent37.expectanim.a.AnimExpectation;

import java.util.Map;

public abstract class b_2 extends AnimExpectation {
    private boolean forX;
    private boolean forY;

    /** {@code setForPositionX(boolean)}. */
    public void b(boolean forPositionX) {
        forX = forPositionX;
    }

    /** {@code setForPositionY(boolean)}. */
    public void a(boolean forPositionY) {
        forY = forPositionY;
    }

    /** The x the view's left edge goes to, in its parent; null leaves x. */
    public abstract Float a(View view);

    /** The y the view's top edge goes to, in its parent; null leaves y. */
    public abstract Float b(View view);

    @Override
    public void values(View view, Map<Property<View, Float>, Float> values) {
        Float x = forX ? a(view) : null;
        Float y = forY ? b(view) : null;
        if (x != null) {
            values.put(View.TRANSLATION_X, x - view.getLeft());
        }
        if (y != null) {
            values.put(View.TRANSLATION_Y, y - view.getTop());
        }
    }
}
