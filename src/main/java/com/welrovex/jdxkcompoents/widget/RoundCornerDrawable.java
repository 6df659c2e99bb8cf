/*
 * Paints a rounded rectangle in the paint color, optionally surrounded by a soft shadow ring and
 * outlined by a stroke. Shapes are drawn from (0,0) using the size recorded in setBounds, which
 * must run before draw. The shadow ring is made of four straight edge bands with linear gradients
 * and four corner pie wedges with radial gradients. The body is then inset by shaderWidth and
 * drawn on top. With type 1 the corner radius is recomputed on each draw to make a capsule shape.
 */
package com.welrovex.jdxkcompoents.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RoundCornerDrawable extends Drawable {

    private Paint paint;
    private RectF rectF;
    /**
     * The corner radius. draw overwrites it when type is 1.
     */
    private float corner = 0;
    /**
     * 1 (the default) makes a capsule shape; any other value keeps the radius from setCorner.
     */
    private int type = 1;
    private int strokeColor = 0;
    private int strokeWidth = 0;

    /**
     * Width of the shadow ring; the body is inset by this amount on every side.
     */
    private int shaderWidth;
    /**
     * The shadow gradient runs from shaderStartColor at the body edge to shaderEndColor at the
     * outer edge.
     */
    public int shaderStartColor = Color.parseColor("#0615213C") ;
    public int shaderEndColor = Color.parseColor("#0015213C");


    public RoundCornerDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect clipBound = getBounds();
        if (type == 1) {
            // Example: height 100, shaderWidth 10 gives corner (100 - 20) / 2 = 40, which is half
            // the body height of 80.
            corner = (rectF.height() - 2 * shaderWidth) / 2;
        }
        // The right and bottom edges of the body, shaderWidth in from the full size.
        float endWidth = rectF.width()-shaderWidth;
        float endHeight = rectF.height()-shaderWidth;
        if(shaderWidth>0){
            Paint shaderPaint = new Paint();
            shaderPaint.setAntiAlias(true);
            // The bottom band fades from the body edge at endHeight down to the full height.
            LinearGradient linearGradient = new LinearGradient(0,endHeight,0,(int)rectF.height(),
                    new int[]{shaderStartColor,shaderEndColor}, null,
                    Shader.TileMode.MIRROR);
            shaderPaint.setShader(linearGradient);
            Path path = new Path();
            // All radii are zero, so each band is a plain rectangle. Bands are inset by corner +
            // shaderWidth so they meet the corner wedges rather than overlap them.
            float[] pres = new float[]{0,0,0,0, 0, 0, 0, 0};
            path.addRoundRect(new RectF(corner+shaderWidth,endHeight,clipBound.width()-corner-shaderWidth,clipBound.height()), pres, Path.Direction.CW);
            canvas.drawPath(path, shaderPaint);

            // The top band's gradient runs from y = shaderWidth up to 0, fading outward.
            shaderPaint.setShader(new LinearGradient(0,shaderWidth,0,0,
                    new int[]{shaderStartColor,shaderEndColor}, null,
                    Shader.TileMode.MIRROR));
            path = new Path();
            path.addRoundRect(new RectF(corner+shaderWidth,0,rectF.width()-corner-shaderWidth,shaderWidth), pres, Path.Direction.CW);
            canvas.drawPath(path, shaderPaint);


            // The left band fades from x = shaderWidth out to 0.
            shaderPaint.setShader(new LinearGradient(shaderWidth,0,0,0,
                    new int[]{shaderStartColor,shaderEndColor}, null,
                    Shader.TileMode.MIRROR));
            path = new Path();
            path.addRoundRect(new RectF(0,corner+shaderWidth,shaderWidth,clipBound.height()-corner-shaderWidth), pres, Path.Direction.CW);
            canvas.drawPath(path, shaderPaint);

            // The right band fades from endWidth out to the full width.
            shaderPaint.setShader(new LinearGradient(endWidth,0,rectF.width(),0,
                    new int[]{shaderStartColor,shaderEndColor}, null,
                    Shader.TileMode.MIRROR));
            path = new Path();
            path.addRoundRect(new RectF(endWidth,corner+shaderWidth,rectF.width(),clipBound.height()-corner-shaderWidth), pres, Path.Direction.CW);
            canvas.drawPath(path, shaderPaint);

            // The radius of each corner wedge is the body radius plus the shadow width. The start
            // color is held out to corner/cornerWidth, under the body, and then fades. Example:
            // corner 40, shadow 10 gives radius 50 and a fade from 0.8 to 1.
            float cornerWidth = corner+shaderWidth;
            shaderPaint.setShader(new RadialGradient(cornerWidth,cornerWidth,cornerWidth,
                    new int[]{shaderStartColor,shaderStartColor,shaderEndColor},
                    new float[]{0,corner/cornerWidth,1},Shader.TileMode.MIRROR));
            // The sweep starting angles of 180, 90, 270 and 0 select the top-left, bottom-left,
            // top-right and bottom-right quarters. useCenter true fills each as a pie wedge.
            canvas.drawArc(new RectF(0,0,cornerWidth * 2,cornerWidth * 2), 180, 90, true, shaderPaint);
            shaderPaint.setShader(new RadialGradient(cornerWidth,rectF.height()-cornerWidth,cornerWidth,
                    new int[]{shaderStartColor,shaderStartColor,shaderEndColor},
                    new float[]{0,corner/cornerWidth,1},Shader.TileMode.MIRROR));
            canvas.drawArc(new RectF(0,rectF.height() - cornerWidth * 2,cornerWidth * 2,rectF.height()), 90, 90, true, shaderPaint);
            shaderPaint.setShader(new RadialGradient(rectF.width()-cornerWidth,cornerWidth,cornerWidth,
                    new int[]{shaderStartColor,shaderStartColor,shaderEndColor},
                    new float[]{0,corner/cornerWidth,1},Shader.TileMode.MIRROR));
            canvas.drawArc(new RectF(rectF.width() - cornerWidth * 2,0,rectF.width(),cornerWidth * 2), 270, 90, true, shaderPaint);
            shaderPaint.setShader(new RadialGradient(rectF.width()-cornerWidth,rectF.height()-cornerWidth,cornerWidth,
                    new int[]{shaderStartColor,shaderStartColor,shaderEndColor},
                    new float[]{0,corner/cornerWidth,1},Shader.TileMode.MIRROR));
            canvas.drawArc(new RectF(rectF.width() - cornerWidth * 2,rectF.height() - cornerWidth * 2,rectF.width(),rectF.height()), 0, 90, true, shaderPaint);
        }

        // With a stroke, the outer shape is filled in strokeColor. A shape inset by strokeWidth is
        // then filled with the body color, leaving a ring. Both use the same corner radius, and
        // the early return skips the plain body.
        if (strokeWidth>0) {
            Paint strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            Path path = new Path();
            path.addRoundRect(new RectF(shaderWidth,shaderWidth,endWidth,endHeight), new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, Path.Direction.CW);
            canvas.drawPath(path, strokePaint);

            Path path1 = new Path();
            path1.addRoundRect(new RectF(shaderWidth + strokeWidth, shaderWidth + strokeWidth, endWidth-strokeWidth, endHeight-strokeWidth), new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, Path.Direction.CW);
            canvas.drawPath(path1, paint);
            return;
        }
        // Without a stroke, only the body is drawn.
        Path path = new Path();
        path.addRoundRect(new RectF(shaderWidth,shaderWidth,endWidth,endHeight), new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, Path.Direction.CW);
        canvas.drawPath(path, paint);

    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports that the result may contain transparent pixels, as the shadow and rounded
        // corners do.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw takes only the width and height of this rectangle.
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

    public void setCorner(float corner) {
        // Takes effect only when type is not 1.
        this.corner = corner;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setShaderWidth(int shaderWidth) {
        this.shaderWidth = shaderWidth;
    }

    /**
     * Replaces both shadow gradient colors used by the next draw.
     */
    public void setShaderColors(int startColor,int endColor){
        shaderStartColor = startColor;
        shaderEndColor = endColor;
    }
}
