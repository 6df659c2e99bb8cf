/*
 * Keeps its height equal to its width: onMeasure passes the width spec for both dimensions, so
 * FrameLayout measures its height against the same constraint as its width.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout{

    public SquareLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
    }
}
