/*
 * The TextView is created in code with default styling and frame params, and setText is the only
 * way to change it, so any other look must come from the frame.
 */
package com.welrovex.jdxkcompoents.widget.answertext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A card of FlipCardView: a frame holding the card's text.
 */
public class FilpCardItemView extends FrameLayout {
    private TextView textView;

    public FilpCardItemView(Context context) {
        this(context,null);
    }

    public FilpCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    public void setText(String answer) {
        textView.setText(answer);
    }
}
