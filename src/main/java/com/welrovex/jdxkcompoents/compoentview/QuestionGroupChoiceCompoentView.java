package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A choice question on a page of a timed question group. When the group's time runs out
 * ({@link #onLimitEnd()}) its options stop taking answers.
 */
public class QuestionGroupChoiceCompoentView extends LinearLayout {

    public QuestionGroupChoiceCompoentView(Context context) {
        this(context, null);
    }

    public QuestionGroupChoiceCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The time limit ended: every option is disabled.
     */
    public void onLimitEnd() {
        disable(this);
    }

    static void disable(View view) {
        view.setEnabled(false);
        view.setClickable(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disable(group.getChildAt(i));
            }
        }
    }
}
