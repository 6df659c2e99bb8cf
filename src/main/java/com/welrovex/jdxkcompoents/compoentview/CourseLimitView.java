/*
 * Shows a countdown as a progress bar whose width shrinks with the remaining seconds, together
 * with a number label and an alarm icon. init records the total seconds in time and the remaining
 * seconds in lastTime. showReadyAnim flashes the bar for one second and then starts a full-length
 * countdown through startLimitAnimation, which drives every update from a linear Animation's
 * progress. cancleAnim stops the countdown and returns the seconds left, which can be passed back
 * to startLimitAnimation to resume; OnLimitEndListener is told when the count reaches zero.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;

public class CourseLimitView extends FrameLayout {
    private Context context;
    private ImageView image;
    private ImageView imageProgress;
    private TextView limitTime;
    private int BLUE = Color.parseColor("#47B3FF");
    private int RED = Color.parseColor("#FF6262");
    private int BLACK = Color.parseColor("#4A4A4A");
    private int YELLOW = Color.parseColor("#F8D61C");
    private int SHAKE = Color.parseColor("#479aff");
    /**
     * Total seconds of the countdown; the bar width is remaining / time of the view width, and the
     * label is capped at this value.
     */
    private int time;

    /**
     * Remaining seconds, rewritten on each animation frame and read back by cancleAnim.
     */
    private float lastTime;
    private Animation animation;
    /**
     * Held per instance. Cancelling stops updates in this countdown until startLimitAnimation
     * clears it.
     */
    private boolean cancled;
    private OnLimitEndListener onLimitEndListener;
    private long coursepageId;

    public CourseLimitView(Context context) {
        this(context, null);
    }

    public CourseLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.compoent_course_limit, this, true);
        image = (ImageView) view.findViewById(R.id.image_alarm);
        imageProgress = (ImageView) view.findViewById(R.id.image_progress);
        imageProgress.setImageDrawable(new ColorDrawable(BLUE));
        limitTime = (TextView) view.findViewById(R.id.text_limit_time);

    }

    public void init(final int extime, float lastTime, long coursepageId) {
        time = extime;
        this.lastTime = lastTime;
        this.coursepageId = coursepageId;
        limitTime.setText(extime + "");
        // The bar width is the remaining share of the view's current width: 300 px wide with 30 of
        // 60 seconds left gives 150 px.
        imageProgress.layout(0, 0, (int) (getWidth() * (lastTime / extime)), getHeight());
    }

    public void showReadyAnim() {
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm));
        Animation animationShort = AnimationUtils.loadAnimation(context, R.anim.shake_course_limit);
        Animation animationProgress = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Integer division turns progress from 0 to 1 into 0 to 10, so the colour switches
                // every tenth of the 1000 ms run: 0.25 gives 2 (blue) and 0.35 gives 3 (the shake
                // colour). Frames on any thread other than the main one change nothing.
                int dui = (int) (interpolatedTime * 100) / 10;
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (dui % 2 == 0) {
                        imageProgress.setImageDrawable(new ColorDrawable(BLUE));
                    } else {
                        imageProgress.setImageDrawable(new ColorDrawable(SHAKE));
                    }
                }
            }
        };
        animationProgress.setDuration(1000);
        image.startAnimation(animationShort);
        startAnimation(animationProgress);
        animationProgress.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageProgress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageProgress.setImageDrawable(new ColorDrawable(BLUE));
                    }
                }, 10);
                // Restarts from the full time, not from the remaining lastTime given to init.
                startLimitAnimation(time);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The parameter shadows the field: it holds the starting seconds for this run, while the field
     * tracks what is left.
     */
    public void startLimitAnimation(final float lastTime) {
        imageProgress.setImageDrawable(new ColorDrawable(BLUE));
        limitTime.setText(((int) lastTime) + "");
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm));
        // Only one countdown animation is kept; a running one is cancelled before it is replaced.
        if (animation != null) {
            animation.cancel();
        }
        cancled = false;
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (cancled || interpolatedTime <= 0) {
                    return;
                }
                // Falls linearly from the start value: starting at 60, progress 0.5 leaves 30.
                CourseLimitView.this.lastTime = (lastTime * (1 - interpolatedTime));
                // The label rounds up by truncating and adding one, capped at time: 29.4 shows 30,
                // and 60.0 would show 61 but is capped to 60.
                int tp = (int) CourseLimitView.this.lastTime + 1;
                if (tp > time) {
                    tp = time;
                }
                limitTime.setText(tp + "");
                // The ratio uses the total time, so resuming at 30 of 60 seconds starts from half
                // width.
                imageProgress.layout(0, 0, (int) (getWidth() * ((CourseLimitView.this.lastTime) / time)), getHeight());
                // In the last quarter (time / 4.0f, float division) the bar alternates every
                // 0.1s: with time 60, 14.95 left gives red and 14.85 gives yellow.
                if (CourseLimitView.this.lastTime <= time / 4.0f) {

                    int dui = (int) (((float) time / 4 - CourseLimitView.this.lastTime) * 10) % 2;
                    if (dui == 0) {
                        imageProgress.setImageDrawable(new ColorDrawable(RED));
                    } else {
                        imageProgress.setImageDrawable(new ColorDrawable(YELLOW));
                    }
                }
            }
        };
        // Duration in milliseconds: 12.5 seconds gives 12500.
        animation.setDuration((int) (lastTime * 1000));
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A natural finish sets lastTime to start × 0, so both checks pass. A run
                // cancelled part-way returns early from applyTransformation, which leaves a
                // positive lastTime above zero, so neither check fires.
                if (onLimitEndListener != null && CourseLimitView.this.lastTime <= 0) {
                    onLimitEndListener.onLinitEnd();
                }

                if (CourseLimitView.this.lastTime == 0) {
                    imageProgress.setImageDrawable(new ColorDrawable(BLACK));
                    image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm_timeout));
                    limitTime.setText("结束");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageProgress.startAnimation(animation);
    }

    /**
     * Sets the flag first so that no later frame rewrites lastTime, then stops the animation and
     * shows the remaining seconds with the same round-up and cap as the frames. The returned value
     * can be passed to startLimitAnimation to resume.
     */
    public float cancleAnim() {
        cancled = true;
        if (animation != null) {
            animation.cancel();
            animation.reset();
        }
        int tp = (int) lastTime + 1;
        if (tp > time) {
            tp = time;
        }
        limitTime.setText(tp + "");
        imageProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Redraws the bar 50 ms later at remaining / time of the width.
                imageProgress.layout(0, 0, (int) (getWidth() * (lastTime / time)), getHeight());
            }
        }, 50);
        return lastTime;
    }

    public void setOnLimitEndListener(OnLimitEndListener onLimitEndListener) {
        this.onLimitEndListener = onLimitEndListener;
    }

    /**
     * Shows the same finished state as a countdown reaching zero, but does not call the listener.
     */
    public void setLimitEnd() {
        imageProgress.setImageDrawable(new ColorDrawable(BLACK));
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm_timeout));
        limitTime.setText("结束");
    }

    public long getCoursepageId() {
        return coursepageId;
    }

    public interface OnLimitEndListener {
        public void onLinitEnd();
    }
}
