/*
 * Shows a time-limit countdown made of an alarm icon, a seconds label and a progress bar whose
 * width shrinks with the remaining time. init sets the total and remaining seconds. showReadyAnim
 * plays a one-second flash and then calls startLimitAnimation with the full time.
 * startLimitAnimation runs a linear countdown that rewrites lastTime every frame. cancleAnim
 * freezes the countdown and returns the remaining seconds so a later startLimitAnimation can
 * resume from them; at the natural end the listener fires and the bar turns black.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class QuestionGroupLimitView extends FrameLayout {



    private ImageView image, imageProgress;
    /**
     * Total limit in seconds; it is the denominator for the bar width and the cap on the displayed
     * number.
     */
    private int time;
    private Context context;
    private Animation animation;
    private TextView limitTime;

    private Drawable BLUE, RED, BLACK, YELLOW, SHAKE;

    /**
     * Remaining seconds, rewritten each countdown frame and returned by cancleAnim.
     */
    private float lastTime;
    private long coursepageId;

    /**
     * Each instance has its own flag. cancleAnim on a view stops frame updates in that view's
     * countdown until startLimitAnimation is called again.
     */
    private boolean cancled;

    /**
     * Fired from onAnimationEnd only once lastTime has reached zero or below.
     */
    private CourseLimitView.OnLimitEndListener onLimitEndListener;

    public QuestionGroupLimitView(Context context) {
        this(context, null);
    }

    public QuestionGroupLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.compoent_question_group_limit, this, true);
        image = (ImageView) view.findViewById(R.id.image_alarm);
        imageProgress = (ImageView) view.findViewById(R.id.image_progress);
        limitTime = (TextView) view.findViewById(R.id.text_limit_time);
        BLUE = context.getResources().getDrawable(R.drawable.progress_checkpoint_limit_blue);
        RED = context.getResources().getDrawable(R.drawable.progress_checkpoint_limit_red);
        BLACK = context.getResources().getDrawable(R.drawable.progress_checkpoint_limit_black);
        YELLOW = context.getResources().getDrawable(R.drawable.progress_checkpoint_limit_yellow);
        SHAKE = context.getResources().getDrawable(R.drawable.progress_checkpoint_limit_shake);

    }


    /**
     * The bar width is the view width scaled by lastTime / time, so 30 of 60 on a 400 px view
     * gives 200 px; before layout the width is 0 and so is the bar.
     */
    public void init(int time, float lastTime, long id) {
        this.time = time;
        this.lastTime = lastTime;
        this.coursepageId = id;
        limitTime.setText(time + "");
        imageProgress.setImageDrawable(BLUE);
        imageProgress.layout(0, 0, (int) (getWidth() * (lastTime / time)), getHeight());
    }

    public void showReadyAnim() {
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm));
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake_course_limit);
        Animation al = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Maps progress to tenths. For example, 0.25 gives 25 / 10 = 2 and shows BLUE,
                // while 0.35 gives 3 and shows SHAKE, so the bar flips every 100 ms of the 1000 ms
                // run.
                int timePass = (int) (interpolatedTime * 100) / 10;
                // Drawables are swapped only when this runs on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (timePass % 2 == 0) {
                        imageProgress.setImageDrawable(BLUE);
                    } else {
                        imageProgress.setImageDrawable(SHAKE);
                    }
                }
            }
        };
        al.setDuration(1000);
        image.startAnimation(anim);
        this.startAnimation(al);
        al.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                imageProgress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageProgress.setImageDrawable(BLUE);
                    }
                }, 10);
                // The countdown restarts from the full limit, not from lastTime.
                startLimitAnimation(time);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startLimitAnimation(final float totalSeconds) {
        imageProgress.setImageDrawable(BLUE);
        limitTime.setText((int) totalSeconds + "");
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm));
        if (animation != null) {
            animation.cancel();

        }
        // Cleared before the new animation is built so its frames update the view; cancleAnim sets
        // it again.
        cancled = false;
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (cancled || interpolatedTime <= 0) {
                    return;
                }
                // With the linear interpolator, totalSeconds 60 at halfway leaves 30 seconds and
                // the label shows 31. The label rounds up, so 59.9 would show 60, and the cap
                // keeps the first frames from showing one more than time.
                lastTime = totalSeconds * (1 - interpolatedTime);
                int showTime = ((int) lastTime) + 1;
                if (showTime > time) {
                    showTime = time;
                }
                limitTime.setText(showTime + "");
                imageProgress.layout(0, 0, (int) (getWidth() * (lastTime / time)), getHeight());
                // time / 4.0f is float division: 10 s gives 2.5. x changes every 0.1 s of remaining
                // time, so the bar alternates red and yellow. For example, with time 60, 14.95 s
                // gives x 0 (red) and 14.85 s gives x 1 (yellow).
                if (lastTime <= time / 4.0f) {

                    int x = (int) ((time / 4.0f - lastTime) * 10.0f);

                    if (x % 2 == 0) {
                        imageProgress.setImageDrawable(RED);
                    } else {
                        imageProgress.setImageDrawable(YELLOW);
                    }
                }
            }
        };
        animation.setDuration((int) (totalSeconds * 1000));
        animation.setInterpolator(new LinearInterpolator());
        // Keeps the final transformation applied after the run ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A run that completes leaves lastTime at exactly totalSeconds * 0 = 0, which
                // meets both the listener check and the timeout-display check.
                if (onLimitEndListener != null && lastTime <= 0) {
                    onLimitEndListener.onLinitEnd();
                }
                if (lastTime == 0) {
                    imageProgress.setImageDrawable(BLACK);
                    image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_course_alarm_timeout));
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
     * The flag is set first so that frames arriving during cancel leave lastTime alone. The label
     * then shows the rounded-up remainder, and the bar is laid out again 50 ms later at the frozen
     * width. The returned value can be passed to startLimitAnimation to resume.
     */
    public float cancleAnim() {
        cancled = true;
        if (animation != null) {
            animation.cancel();
            animation.reset();
        }
        int showTime = ((int) lastTime) + 1;
        if (showTime > time) {
            showTime = time;
        }
        limitTime.setText(showTime + "");
        imageProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageProgress.layout(0, 0, (int) (getWidth() * (lastTime / time)), getHeight());
            }
        }, 50);
        return lastTime;
    }

    public void setOnLimitEndListener(CourseLimitView.OnLimitEndListener onLimitEndListener) {
        this.onLimitEndListener = onLimitEndListener;
    }

    /**
     * Applies the timeout look without animating, and the label shows the full limit rather than
     * the end text.
     */
    public void setLimitEnd() {
        imageProgress.setImageDrawable(BLACK);
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_course_alarm_timeout));
        limitTime.setText(time + "");
    }
    /**
     * Only stored by init and returned here.
     */
    public long getCoursepageId() {
        return coursepageId;
    }
}
