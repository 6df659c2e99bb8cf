/*
 * Draws a faint full ring as the track and, over it, a blue round-capped arc whose sweep is the
 * percent's share of 360 degrees, starting at the top. setPercent stores the clamped value and
 * invalidates. onDraw recomputes the ring's bounds from the current size and padding on every
 * pass.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovex.jdxkcompoents.utils.Util;

/**
 * A ring that fills clockwise from the top with the percent played.
 */
public class RingProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Always within 0..100 after setPercent, and 0 until it is first called.
     */
    private long percent;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = Util.dip2px(2);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#0099FF"));
    }

    /**
     * percent of 100; values outside 0..100 are clamped.
     */
    public void setPercent(long percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public long getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the bounds by half the stroke width, so the stroke stays inside the padded area
        // and is not clipped at the edges.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // An angle of -90 degrees is the top. For example, 25 percent sweeps 360 * 25 / 100 = 90
        // degrees and ends at the right.
        canvas.drawArc(oval, -90, 360f * percent / 100f, false, progressPaint);
    }
}
