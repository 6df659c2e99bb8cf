/*
 * Gives an EditText the cursor drawable named by its textCursorDrawable XML attribute, by writing
 * the resource id into TextView's private mCursorDrawableRes field through reflection. Only the
 * two constructors that receive attributes apply it.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;

import java.lang.reflect.Field;

public class GeneralEditText extends EditText {
    public GeneralEditText(Context context) {
        super(context);
    }

    public GeneralEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        modifyCursorDrawable(context, attrs);
    }

    public GeneralEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        modifyCursorDrawable(context, attrs);
    }

    /**
     * A resource id of 0 means the attribute is absent, and the field is left untouched. If the
     * field cannot be found or set, the exception is printed and the default cursor stays. The
     * TypedArray is recycled in both cases.
     */
    private void modifyCursorDrawable(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.welrovex.jdxkcompoents.R.styleable.GeneralEditText);
        int drawableResId = typedArray.getResourceId(R.styleable.GeneralEditText_textCursorDrawable, 0);
        if (drawableResId != 0) {
            try {
                Class<?> textViewClass = TextView.class;
                Field drawableResIdField = textViewClass.getDeclaredField("mCursorDrawableRes");
                drawableResIdField.setAccessible(true);
                drawableResIdField.set(this, drawableResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        typedArray.recycle();

    }
}
