package com.welrovex.jdxkcompoents.widget.answertext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The constructor adds no child views, so this frame shows nothing of its own.
 */
public class FilpCardItemView extends FrameLayout {
    private TextView textView;

    public FilpCardItemView(Context context) {
        this(context,null);
    }

    public FilpCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setText(String answer) {
        textView.setText(answer);
    }
}
