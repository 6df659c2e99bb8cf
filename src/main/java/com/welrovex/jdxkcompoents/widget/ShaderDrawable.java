/*
 * Fills its bounds with a two-color linear gradient. The gradient runs top to bottom when
 * orientation is 0 and left to right otherwise. The size comes from the rectangle recorded in
 * setBounds, so bounds must be set before draw.
 */
package com.welrovex.jdxkcompoents.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ShaderDrawable extends Drawable {

    private RectF rectF;
    private int startColor;
    private int endColor;
    /**
     * 0 selects a vertical gradient; any other value selects a horizontal one.
     */
    private int orientation=0;

    public ShaderDrawable(int startColor, int endColor, int orientation) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.orientation = orientation;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw uses only this rectangle's width and height and paints from (0,0).
        rectF = new RectF(left, top, right, bottom);
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        getBounds();

        LinearGradient mShader  = null;
        if (orientation == 0) {
            // startColor sits at the top and endColor at the bottom. The gradient spans exactly
            // the rectangle, so mirroring never shows.
            mShader = new LinearGradient(0,0,0,rectF.height(),startColor,endColor,
                    Shader.TileMode.MIRROR);
        }else {
            mShader = new LinearGradient(0,0,rectF.width(),0,startColor,endColor,
                    Shader.TileMode.MIRROR);
        }
        Paint shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(mShader);
        // A new shader and paint are built on every draw, reflecting the current bounds.
        canvas.drawRect(0,0,rectF.width(),rectF.height(),shaderPaint);

    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Gradient colors may carry alpha, so the drawable is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
