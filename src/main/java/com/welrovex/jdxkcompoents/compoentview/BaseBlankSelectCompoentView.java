/*
 * Abstract FrameLayout base for blank-select views: the one- and two-argument constructors chain
 * to the three-argument form with null attributes and style 0, and subclasses must implement
 * onAnswerSelectChanged.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseBlankSelectCompoentView extends FrameLayout {

    public BaseBlankSelectCompoentView(Context context) {
        this(context, null);
    }

    public BaseBlankSelectCompoentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBlankSelectCompoentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    abstract public void onAnswerSelectChanged();
}
