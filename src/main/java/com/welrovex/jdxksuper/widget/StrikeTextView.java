package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带有删除线的TextView
 */
public class StrikeTextView extends TextView{

    public StrikeTextView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initStrikeThrough();
    }

    public StrikeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initStrikeThrough();
    }

    private void initStrikeThrough() {
        TextPaint thisPaint = getPaint();
        // setFlags replaces the whole flag set rather than adding to it. Afterwards strike-through
        // is added to the existing paint flags.
        thisPaint.setFlags(thisPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
    }
}
