/*
 * A plain View with no drawing or sizing of its own; it only supplies the two standard
 * constructors.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View{
    public StatusBarView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public StatusBarView(Context context){
        super(context);
    }
}
