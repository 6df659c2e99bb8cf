/*
 * Builds a vertical, horizontally centred panel with a fixed "参考答案" title above a BlankTextView
 * filled from the given blanks. All content is created in the constructor, and the class offers no
 * way to replace the blanks later, so different answers need a new view.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.BlankItem;

import java.util.ArrayList;

public class BlankAnswerView extends LinearLayout {

    public BlankAnswerView(Context context, ArrayList<BlankItem> blanks) {
        this(context, null, blanks);
    }

    public BlankAnswerView(Context context, AttributeSet attrs, ArrayList<BlankItem> blanks) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The same margin goes above and below the title; getDimension returns pixels, truncated
        // to int here.
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.compoent_layout_margin);
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.compoent_layout_margin);
        TextView titleView = new TextView(context);
        titleView.setText("参考答案");
        titleView.setTextColor(getResources().getColor(R.color.selected));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_22sp));
        titleView.setLayoutParams(layoutParams);
        addView(titleView, layoutParams);

        // The BlankTextView fills the panel width, unlike the wrap-content title; setup receives
        // the blanks and 0 before setMode(2) is applied.
        LayoutParams blankViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        BlankTextView blankTextView = new BlankTextView(context);
        blankTextView.setup(blanks, 0);
        blankTextView.setMode(2);
        blankTextView.setLayoutParams(blankViewParams);
        addView(blankTextView, blankViewParams);
    }
}
