/*
 * Wraps an inflated answer_textview layout in a frame and forwards text and background calls to
 * it, so styling lands on the inner view and not on this frame.
 */
package com.welrovex.jdxkcompoents.widget.answertext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.utils.Util;

public class AnswerTextItemView extends FrameLayout{

    private TextView textView;
    private View view;
    public AnswerTextItemView(Context context) {
        this(context,null);
    }

    public AnswerTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent, so the layout's root params are dropped and replaced below by
        // wrap-content with 10dp top and left margins.
        view = LayoutInflater.from(context).inflate(R.layout.answer_textview,null);
        textView = (TextView) view.findViewById(R.id.text);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Util.dip2px(10);
        layoutParams.leftMargin = Util.dip2px(10);
        this.addView(view,layoutParams);
    }

    public void setMinWidth(int minWidth) {
    }

    public void setText(String answer) {
        textView.setText(answer);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int unit,float size) {
        textView.setTextSize(unit,size);
    }

    /**
     * 设置背景颜色
     */
    @Override
    public void setBackgroundColor(int color) {
        // The null check matters because the superclass constructor can apply a background before
        // view is assigned.
        if (null != view) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (null != view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Below JELLY_BEAN this call is not forwarded, so the inner view keeps its current
        // background.
        if (null != view && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        }
    }
}
