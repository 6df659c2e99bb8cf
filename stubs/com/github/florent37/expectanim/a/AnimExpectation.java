// Stand-in for ExpectAnim's expectation base (com.github.florent37.expectanim.core; this name is not
// called by the app): one end state of a view, as View property values.
package com.github.florent37.expectanim.a;

import android.util.Property;
import android.view.View;

import java.util.Map;

public abstract class AnimExpectation {

    /** Puts into {@code values} the end value of each view property this expectation sets. */
    public abstract void values(View view, Map<Property<View, Float>, Float> values);
}
