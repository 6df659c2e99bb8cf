package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The free-lesson row of HomePageAdapter2; it is HomeFreeClassView.
 */
public class HomeFreeClassViewRC extends HomeFreeClassView {

    public HomeFreeClassViewRC(Context context) {
        super(context);
    }

    public HomeFreeClassViewRC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
