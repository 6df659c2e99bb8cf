/*
 * Draws a square circular progress indicator: a filled circle, a full rim ring, and a bar arc that
 * starts at the top and sweeps clockwise by progress degrees. XML attributes set the bar and rim
 * widths and colours in the constructor. onMeasure forces a square size, and onSizeChanged
 * rebuilds bounds and paints before the first draw. setProgress only stores the angle and calls
 * postInvalidate, which may be called off the UI thread.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovex.jdxkcompoents.R;

/**
 * ProgressWheel Class
 *
 */
public class ProgressWheel extends View {
    private int layout_height = 0;
    private int layout_width = 0;
    /**
     * Stroke widths in pixels. setupBounds also uses barWidth as the inset of the circle from the
     * padded square.
     */
    private int barWidth = 10;
    private int rimWidth = 10;

    private float contourSize = 0;
    private Paint barPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint contourPaint = new Paint();
    /**
     * ARGB colour ints whose high byte is alpha, so these defaults are partly transparent.
     */
    private int barColor = 0xAA000000;
    private int contourColor = 0xAA000000;
    private int circleColor = Color.TRANSPARENT;
    private int rimColor = 0xAADDDDDD;
    private RectF rectBounds = new RectF();
    private RectF circleBounds = new RectF();

    private RectF circleOuterContour = new RectF();
    private RectF circleInnerContour = new RectF();

    /**
     * Padding plus half the spare space on the longer side, filled in by setupBounds to centre the
     * circle.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.progressWheel);
        parseAttributes(typedArray);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All three shapes share circleBounds, so the rim and bar strokes are centred on the same
        // circle. A sweep of 360 draws a full ring, and the bar's start of -90 degrees is twelve
        // o'clock, so a progress of 90 ends at three o'clock.
        super.onDraw(canvas);

        // Draw the circle
        canvas.drawArc(circleBounds, 360, 360, false, circlePaint);

        // Draw the rim
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        // Draw the bar
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally, then shrinks the larger content side to match the smaller. For
        // example, 300x200 with 10 px padding on each side gives content of 280x180, so the result
        // is 200x200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        viewHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        if (viewWidth > viewHeight) {
            viewWidth = viewHeight;
        } else {
            viewHeight = viewWidth;
        }
        setMeasuredDimension(viewWidth + getPaddingLeft() + getPaddingRight(), viewHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the new size, so they and the paints are rebuilt here before invalidate
        // requests a draw that uses them.
        layout_width = w;
        layout_height = h;

        setupBounds();
        setupPaints();
        invalidate();
    }

    /**
     * Set the properties of the paints we're using to
     * draw the progress wheel
     */
    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);

        contourPaint.setColor(contourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Style.STROKE);
        contourPaint.setStrokeWidth(contourSize);
    }

    /**
     * Set the bounds of the component
     */
    private void setupBounds() {
        // Width should equal to Height, find the min value to steup the circle
        int minValue = Math.min(layout_width, layout_height);

        // Calc the Offset if needed
        int xOffset = layout_width - minValue;
        // Spare space on the longer side, split evenly between its two sides. A 300x200 view with
        // no padding gives xOffset 100, which adds 50 px on the left and 50 px on the right.
        int yOffset = layout_height - minValue;

        // Add the offset
        paddingTop = this.getPaddingTop() + (yOffset / 2);
        paddingBottom = this.getPaddingBottom() + (yOffset / 2);
        paddingLeft = this.getPaddingLeft() + (xOffset / 2);
        paddingRight = this.getPaddingRight() + (xOffset / 2);

        int width = getWidth();
        int height = getHeight();

        rectBounds = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);

        // The circle is inset by barWidth from the centred square, so a stroke up to twice
        // barWidth stays inside the view. For example, a 200 px square with barWidth 10 gives a
        // 180 px circle.
        circleBounds = new RectF(paddingLeft + barWidth, paddingTop + barWidth, width - paddingRight - barWidth, height - paddingBottom - barWidth);
        // Rectangles just inside and just outside the rim, offset by half the rim width plus half
        // the contour stroke.
        circleInnerContour = new RectF(circleBounds.left + rimWidth / 2.0f + contourSize / 2.0f, circleBounds.top + rimWidth / 2.0f + contourSize / 2.0f,
                circleBounds.right - rimWidth / 2.0f - contourSize / 2.0f, circleBounds.bottom - rimWidth / 2.0f - contourSize / 2.0f);
        circleOuterContour = new RectF(circleBounds.left - rimWidth / 2.0f - contourSize / 2.0f, circleBounds.top - rimWidth / 2.0f - contourSize / 2.0f,
                circleBounds.right + rimWidth / 2.0f + contourSize / 2.0f, circleBounds.bottom + rimWidth / 2.0f + contourSize / 2.0f);

    }

    /**
     * Parse the attributes passed to the view from the XML
     *
     * @param typedArray the attributes to parse
     */
    private void parseAttributes(TypedArray typedArray) {
        // getDimension returns pixels as a float, and the cast drops the fraction. A missing
        // attribute keeps the field's default.
        barWidth = (int) typedArray.getDimension(R.styleable.progressWheel_barWidth, barWidth);

        rimWidth = (int) typedArray.getDimension(R.styleable.progressWheel_rimWidth, rimWidth);

        barColor = typedArray.getColor(R.styleable.progressWheel_barColor, barColor);

        rimColor = typedArray.getColor(R.styleable.progressWheel_rimColor, rimColor);
    }

    /**
     * Sweep angle in degrees passed straight to drawArc, so 360 is a full ring.
     */
    int progress = 0;

    public void setProgress(int value) {
        progress = value;
        postInvalidate();
    }


}
