/*
 * Custom frame that inflates a layout holding an arrow image and a text label. It paints the
 * layout's root with a light grey background rounded on one side. Both constructors take an
 * AttributeSet and run the same setup; there is no context-only constructor.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;

public class LeftAndRightView extends FrameLayout
{

    private ImageView       arrowView;
    private TextView        textView;
    private final long      duration = 300;
    private BounceInterpolator interpolator;
    private float           rotationEnd = 180f;
    private float           rotation    = 0;

    public LeftAndRightView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public LeftAndRightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        // Inflating with this frame as root attaches the layout's children directly to it, so the
        // findViewById calls below search those children.
        View.inflate(getContext(), R.layout.view_left_and_right, this);
        this.arrowView = findViewById(R.id.ivArrow);
        this.textView = findViewById(R.id.tv);
        RelativeLayout leftAndRightLayout = findViewById(R.id.left_right_root);
        // The radius argument of 0 does not matter, because setCornerRadii below replaces it with
        // a per-corner array.
        GradientDrawable dr = CommonUtils.createCornerDrawable("#fff3f5f7",0);
        // Round only the left-hand corners
        dr.setCornerRadii(new float[]{
                CommonUtils.dp2px(5),CommonUtils.dp2px(5),
                0,0,
                0,0,
                CommonUtils.dp2px(5),CommonUtils.dp2px(5)
        });
        // ViewCompat.setBackground applies the drawable across the API levels covered by the
        // support library.
        ViewCompat.setBackground(leftAndRightLayout,dr);
        interpolator = new BounceInterpolator();
    }

}
