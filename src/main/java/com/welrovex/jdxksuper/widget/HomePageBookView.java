package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A book block of the home page; HomePageAdapter keeps one per position it has built.
 */
public class HomePageBookView extends FrameLayout {

    public HomePageBookView(Context context) {
        super(context);
    }

    public HomePageBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
