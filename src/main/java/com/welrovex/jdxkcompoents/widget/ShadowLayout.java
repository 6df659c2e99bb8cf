/*
 * Draws a rounded-rectangle drop shadow as the background bitmap of a frame layout and pads the
 * children so they sit inside it. Attributes are read once in the constructors, which also fix the
 * padding. The bitmap is built later from the view's size, in onSizeChanged or, after
 * invalidateShadow, in onLayout. mForceInvalidateShadow is the flag those two callbacks share: a
 * forced rebuild happens in whichever of them first runs with a non-zero size, and the flag is
 * then cleared.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welrovex.jdxkcompoents.R;

/**
 * 说明: 阴影容器控件
 */
public class ShadowLayout extends FrameLayout{

    /**
     * 圆角度数
     */
    private float mCornerRadius;
    /**
     * 阴影大小
     */
    private float mShadowRadius;
    /**
     * X轴偏移量
     */
    private float mDx;
    /**
     * Y轴偏移量
     */
    private float mDy;
    /**
     * 阴影颜色
     */
    private int mShadowColor;
    /**
     * 是否动态设置padding{@link ShadowLayout#mShadowRadius}
     */
    private boolean formatPadding;
    /**
     * ShadowDrawable尺寸改变是否重新初始化draw
     */
    private boolean mInvalidateShadowOnSizeChanged = true;
    /**
     * Set by invalidateShadow and cleared by whichever of onSizeChanged or onLayout rebuilds the
     * bitmap first, so one request gives one rebuild.
     */
    private boolean mForceInvalidateShadow = false;

    public ShadowLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped because Bitmap.createBitmap rejects a zero width or height.
        if (w > 0 && h > 0) {
            // With mInvalidateShadowOnSizeChanged false, a resize keeps the old bitmap unless
            // there is no background yet or a rebuild was forced.
            if (getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow) {
                mForceInvalidateShadow = false;
                setBackgroundCompat(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Covers a forced rebuild when the size did not change, since onSizeChanged is then not
        // called after requestLayout.
        if (mForceInvalidateShadow && right - left > 0 && bottom - top > 0) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    /**
     * 是否在尺寸改变之后重新初始化背景
     *
     * @param invalidateShadowOnSizeChanged
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    /**
     * requestLayout makes onLayout run even without a resize, and onLayout is where the flag set
     * here is picked up.
     */
    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        requestLayout();
        invalidate();
    }

    /**
     * 说明: 初始化View
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);

        // Padding reserves the shadow radius plus the offset, truncated to int; for example a
        // shadow radius of 8.5 and a dx of -3 give 11.
        int xPadding = (int) (mShadowRadius + Math.abs(mDx));
        int yPadding = (int) (mShadowRadius + Math.abs(mDy));
        // With formatPadding each axis pads only the side the offset points to, so a dy of 4 puts
        // the padding at the bottom; otherwise all four sides get the full amount.
        if (formatPadding) {
            int leftPadding;
            int rightPadding;
            int topPadding;
            int bottomPadding;

            // 只在偏移方向的反侧保留padding，无偏移时不留padding
            if (mDx < 0) {
                leftPadding = xPadding;
                rightPadding = 0;
            } else if (mDx > 0) {
                leftPadding = 0;
                rightPadding = xPadding;
            } else {
                leftPadding = 0;
                rightPadding = 0;
            }

            if (mDy < 0) {
                topPadding = yPadding;
                bottomPadding = 0;
            } else if (mDy > 0) {
                topPadding = 0;
                bottomPadding = yPadding;
            } else {
                topPadding = 0;
                bottomPadding = 0;
            }
            setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else {
            setPadding(xPadding, yPadding, xPadding, yPadding);
        }
    }

    /**
     * 说明: 设置背景
     * @param w
     * @param h
     */
    private void setBackgroundCompat(int w, int h) {
        // Built at the view's current size with a transparent fill, so only the shadow shows and
        // children are drawn over it.
        Bitmap bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, Color.TRANSPARENT);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    /**
     * 说明: 初始化自定义属性
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = getTypedArray(context, attrs, R.styleable.ShadowLayout);
        // If no array is returned, the fields keep their Java defaults of zero and false.
        if (attr == null) {
            return;
        }

        try {
            // Each attribute left unset falls back to a library resource, or to 0 for the offsets
            // and true for formatPadding.
            mCornerRadius = attr.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, getResources().getDimension(R.dimen.default_corner_radius));
            mShadowRadius = attr.getDimension(R.styleable.ShadowLayout_sl_shadowRadius, getResources().getDimension(R.dimen.default_shadow_radius));
            mDx = attr.getDimension(R.styleable.ShadowLayout_sl_dx, 0);
            mDy = attr.getDimension(R.styleable.ShadowLayout_sl_dy, 0);
            formatPadding = attr.getBoolean(R.styleable.ShadowLayout_sl_formatPadding, true);
            mShadowColor = attr.getColor(R.styleable.ShadowLayout_sl_shadowColor, getResources().getColor(R.color.default_shadow_color));

        } finally {
            // Recycled in finally so the array is returned even if a lookup throws.
            attr.recycle();
        }
    }

    /**
     * 说明: 获取自定义属性
     * @param context
     * @param attrs
     * @param attr
     * @return
     */
    private TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attr) {

        return context.obtainStyledAttributes(attrs, attr, 0, 0);
    }

    /**
     * 说明: 创建阴影位图
     *
     * @param w           宽
     * @param h           高
     * @param cornerRadii 圆角半径
     * @param shadowSize  阴影宽
     * @param dx          x偏移量
     * @param dy          y偏移量
     * @param shadowColor 阴影颜色
     * @param fillColor   填充颜色
     * @return
     */
    private Bitmap createShadowBitmap(int w, int h, float cornerRadii, float shadowSize,
                                      float dx, float dy, int shadowColor, int fillColor) {
        // ARGB_8888 keeps all channels, so the bitmap holds both the shadow's opacity and its
        // color.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The rect is inset by shadowSize on every side so the blur drawn around it has room
        // inside the bitmap.
        RectF shadowRect = new RectF(
                shadowSize,
                shadowSize,
                w - shadowSize,
                h - shadowSize);

        // Both branches inset the rect by |dy| at top and bottom alike, keeping it centred; for
        // example h 100, shadowSize 10 and dy -5 give top 15 and bottom 85.
        if (dy > 0) {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }

        // The same applies to x: w 200, shadowSize 10 and dx 4 give left 14 and right 186.
        if (dx > 0) {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // The shadow layer is left off in the layout editor preview, so there the bitmap stays
        // fully transparent.
        if (!isInEditMode()) {
            shadowPaint.setShadowLayer(shadowSize, dx, dy, shadowColor);
        }

        canvas.drawRoundRect(shadowRect, cornerRadii, cornerRadii, shadowPaint);
        return output;
    }

    /**
     * Returning 0 here and for width stops the shadow bitmap, whose intrinsic size is the view's
     * last size, from becoming the minimum size and keeping the view from shrinking.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }
}
