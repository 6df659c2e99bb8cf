/*
 * Draws a circular download indicator: a faint full ring with a blue arc on top whose sweep
 * follows the stored percentage. setProgress clamps the value, stores it and asks for a redraw;
 * onDraw rebuilds the oval from the current size and padding every time, so the ring follows any
 * resize.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovex.jdxkcompoents.utils.Util;

/**
 * Round progress shown over an image while it downloads: a grey ring filled clockwise up to
 * {@link #setProgress(int)} percent.
 */
public class LoadImageProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public LoadImageProgress(Context context) {
        this(context, null);
    }

    public LoadImageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stroke = Util.dip2px(3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#33000000"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#47B3FF"));
    }

    /**
     * progress is a percentage; values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width because a stroke is centred on the oval's edge; without
        // it the outer half of the ring would fall into the padding or be clipped.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, ringPaint);
        // Starts at -90 degrees (the top) and sweeps clockwise; for example progress 25 gives 360f
        // * 25 / 100 = 90 degrees, a quarter ring, and the float literal keeps fractions such as
        // 3.6 degrees for 1 percent.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
