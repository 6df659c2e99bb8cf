// Stand-in for ExpectAnim (com.github.florent37.expectanim.ExpectAnim): animates views to the end
// states they are expected to be in, with ObjectAnimators played together.
package com.github.florent37.expectanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;
import android.view.View;

import com.github.florent37.expectanim.a.AnimExpectation;
import com.github.florent37.expectanim.b.b_2;
import com.github.florent37.expectanim.listener.AnimationEndListener;
import com.github.florent37.expectanim.listener.AnimationStartListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpectAnim {
    private final List<ViewExpectation> expectations = new ArrayList<>();
    private final List<AnimationStartListener> startListeners = new ArrayList<>();
    private final List<AnimationEndListener> endListeners = new ArrayList<>();
    private long duration = 300;
    private long startDelay;
    private TimeInterpolator interpolator;
    private boolean playing;

    public ViewExpectation expect(View view) {
        ViewExpectation expectation = new ViewExpectation(view);
        expectations.add(expectation);
        return expectation;
    }

    public ExpectAnim setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ExpectAnim setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ExpectAnim setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ExpectAnim addStartListener(AnimationStartListener listener) {
        startListeners.add(listener);
        return this;
    }

    /** {@code addStartListener} with the obfuscated listener type. */
    public ExpectAnim addStartListener(final b_2 listener) {
        return addStartListener(new AnimationStartListener() {
            @Override
            public void onAnimationStart(ExpectAnim expectAnim) {
                listener.a(expectAnim);
            }
        });
    }

    /** Takes {@code b.a_2} too, which extends AnimationEndListener. */
    public ExpectAnim addEndListener(AnimationEndListener listener) {
        endListeners.add(listener);
        return this;
    }

    /** True from start() until the animation ends, start delay included. */
    public boolean isPlaying() {
        return playing;
    }

    /** Puts the views in their expected states at once. */
    public void setNow() {
        for (ViewExpectation expectation : expectations) {
            for (Map.Entry<Property<View, Float>, Float> entry : expectation.values().entrySet()) {
                entry.getKey().set(expectation.view, entry.getValue());
            }
        }
    }

    /** Animates from the current states to the expected ones (computed now). */
    public ExpectAnim start() {
        List<Animator> animators = new ArrayList<>();
        for (ViewExpectation expectation : expectations) {
            for (Map.Entry<Property<View, Float>, Float> entry : expectation.values().entrySet()) {
                animators.add(ObjectAnimator.ofFloat(expectation.view, entry.getKey(), entry.getValue()));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (AnimationStartListener listener : new ArrayList<>(startListeners)) {
                    listener.onAnimationStart(ExpectAnim.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playing = false;
                for (AnimationEndListener listener : new ArrayList<>(endListeners)) {
                    listener.onAnimationEnd(ExpectAnim.this);
                }
            }
        });
        playing = true;
        set.start();
        return this;
    }

    /** The expectations for one view. */
    public class ViewExpectation {
        private final View view;
        private final List<AnimExpectation> list = new ArrayList<>();

        ViewExpectation(View view) {
            this.view = view;
        }

        public ViewExpectation toBe(AnimExpectation... expectations) {
            for (AnimExpectation expectation : expectations) {
                list.add(expectation);
            }
            return this;
        }

        public ExpectAnim toAnimation() {
            return ExpectAnim.this;
        }

        Map<Property<View, Float>, Float> values() {
            Map<Property<View, Float>, Float> values = new LinkedHashMap<>();
            for (AnimExpectation expectation : list) {
                expectation.values(view, values);
            }
            return values;
        }
    }
}
