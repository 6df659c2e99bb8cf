/*
 * Drawable that fills a circle in one colour and can print short gray text over it. The circle's
 * geometry comes from rectF, which is created only in setBounds, so bounds must be set before the
 * first draw.
 */
package com.welrovex.jdxkcompoents.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;

public class CircleDrawable extends Drawable {

    private Paint paint = new Paint();
    private String text;
    private TextPaint textPaint;
    private RectF rectF;

    public CircleDrawable(int color) {
        this(color, "");
    }

    public CircleDrawable(int color, String text) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        this.text = text;
        textPaint = new TextPaint();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(20);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        getBounds();
        // The radius is half the width, so the circle is sized by width alone; for example, 40x60
        // bounds give radius 20.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2, paint);
        if (text != null && text.length() > 0) {
            // Text sits at half the centre x and 1.5 times the centre y in absolute coordinates;
            // for example, bounds 0,0,40,40 give x=10 and baseline y=30.
            canvas.drawText(text, rectF.centerX() / 2, rectF.centerY() * 3 / 2, textPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        rectF = new RectF(left, top, right, bottom);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }
}
