/*
 * Draws a seek bar whose thumb is a rounded label holding the progress text, and lets the user
 * drag it. The track runs from half a thumb width in from each edge, so the label never leaves the
 * view. onDraw paints the track, the buffered part and the played part, then the label at thumbX.
 * Touches turn x into progress in moveTo and report it. While a drag lasts, tracking makes outside
 * setProgress calls do nothing. Because the label's width follows its text, the track's ends shift
 * slightly as the text changes.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.welrovex.jdxksuper.util.DateUtils;

/**
 * The player's progress bar: a track with the buffered part and the played part, and a thumb that
 * shows "position/duration". Progress and max are in ms; the buffered part is a percent of the bar.
 * Dragging the thumb reports through {@link SeekListener}.
 */
public class CustomSeekBar extends View {

    public interface SeekListener {
        /**
         * The thumb was touched; thumbX is its centre in px from the bar's left edge.
         */
        void onStartTrackingTouch(float thumbX);

        void onTrackingTouch(float thumbX);

        void onStopTrackingTouch();

        /**
         * The dragged progress in ms.
         */
        void progress(int progress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cachePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Starts at 100 ms until a real duration is set.
     */
    private int maxProgress = 100;
    private int progress;
    private int cacheProgress;
    private float progressBarHeight;
    private float cacheProgressBarHeight;
    /**
     * True from touch down until up or cancel, so the player's own updates cannot pull the thumb
     * away from the finger.
     */
    private boolean tracking;
    private SeekListener listener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBarHeight = dp(2);
        cacheProgressBarHeight = dp(2);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        cachePaint.setColor(Color.parseColor("#66FFFFFF"));
        progressPaint.setColor(Color.parseColor("#0099FF"));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(10));
    }

    public void setProgressListener(SeekListener listener) {
        this.listener = listener;
    }

    public void setMaxProgress(int maxProgress) {
        // Never below 1, because thumbX and moveTo divide by it; a 0 or negative duration becomes
        // 1.
        this.maxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Ignored while the user drags the thumb.
     */
    public void setProgress(int progress) {
        if (tracking) {
            return;
        }
        // Out-of-range values stop at 0 or maxProgress, so the thumb stays on the track.
        this.progress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * percent of the bar that is buffered.
     */
    public void setCacheProgress(int percent) {
        cacheProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * colorRes is a colour resource.
     */
    public void setProgressBarColor(int colorRes) {
        progressPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setCacheProgressBarColor(int colorRes) {
        cachePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setTextBgColor(int colorRes) {
        thumbPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setTextColor(int colorRes) {
        textPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /**
     * size in sp.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(sp(size));
        // Text size changes the measured height, so a new layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * height in dp.
     */
    public void setProgressBarHeight(int height) {
        progressBarHeight = dp(height);
        invalidate();
    }

    public void setCacheProgressBarHeight(int height) {
        cacheProgressBarHeight = dp(height);
        invalidate();
    }

    /**
     * The thumb's text: position and duration, e.g. "01:05/05:00".
     */
    public String getProgressText() {
        return DateUtils.formatDuration(progress) + "/" + DateUtils.formatDuration(maxProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the text plus 10dp, while the thumb is the text plus 8dp, leaving 1dp above
        // and below it.
        int height = (int) (textPaint.getTextSize() + dp(10)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float thumbWidth() {
        return textPaint.measureText(getProgressText()) + dp(12);
    }

    /**
     * Centre of the thumb in px from the left edge.
     */
    private float thumbX() {
        float half = thumbWidth() / 2;
        // Width 300 px with a 60 px thumb gives half 30 and usable 240. Progress 150000 of max
        // 300000 then puts the centre at 30 + 240*0.5 = 150.
        float usable = getWidth() - 2 * half;
        return half + usable * progress / maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float half = thumbWidth() / 2;
        float left = half;
        float right = getWidth() - half;
        // The background track and the buffered part both use the cache height; only the played
        // part uses progressBarHeight.
        rect.set(left, centerY - cacheProgressBarHeight / 2, right, centerY + cacheProgressBarHeight / 2);
        canvas.drawRect(rect, trackPaint);
        // The buffered end is a percent of the track, not of maxProgress: 40 on a 240 px track
        // ends 96 px past left.
        rect.set(left, centerY - cacheProgressBarHeight / 2, left + (right - left) * cacheProgress / 100f,
                centerY + cacheProgressBarHeight / 2);
        canvas.drawRect(rect, cachePaint);
        float x = thumbX();
        rect.set(left, centerY - progressBarHeight / 2, x, centerY + progressBarHeight / 2);
        canvas.drawRect(rect, progressPaint);
        // The thumb is a pill 8dp taller than the text, with corner radius half its height.
        float thumbHeight = textPaint.getTextSize() + dp(8);
        rect.set(x - half, centerY - thumbHeight / 2, x + half, centerY + thumbHeight / 2);
        canvas.drawRoundRect(rect, thumbHeight / 2, thumbHeight / 2, thumbPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifts the baseline so the text's ascent and descent sit evenly around centerY.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(getProgressText(), x, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                // A touch anywhere on the bar moves the thumb there at once, not only a touch on
                // the thumb itself.
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStartTrackingTouch(thumbX());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onTrackingTouch(thumbX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel move to the last x before tracking is cleared, so the final
                // progress is the release point.
                getParent().requestDisallowInterceptTouchEvent(false);
                moveTo(event.getX());
                tracking = false;
                if (listener != null) {
                    listener.onStopTrackingTouch();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float half = thumbWidth() / 2;
        // At least 1 px, so a view narrower than its thumb never divides by zero or a negative
        // width.
        float usable = Math.max(1, getWidth() - 2 * half);
        // The inverse of thumbX: with half 30 and usable 240, x 150 gives (150-30)/240 = 0.5 of
        // max. Any x left of 30 or past 270 clamps to 0 or max.
        progress = clamp((int) ((x - half) / usable * maxProgress));
        if (listener != null) {
            // Reported on every touch step, before the start, tracking or stop callback for that
            // event.
            listener.progress(progress);
        }
        invalidate();
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(maxProgress, value));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
