package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.welrovex.jdxkcompoents.bean.Text;
import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.b.c;
import com.bluejamesbond.text.c.a_2;

import java.util.ArrayList;

/**
 * One paragraph of a "text" component: its styled fragments in a DocumentView with the given
 * alignment. The paragraph takes the last fragment's font size (sp; below 12 falls back to 22).
 * An empty fragment list shows an empty paragraph.
 */
public class TextCompoentView extends FrameLayout {

    private float multiplier;

    public TextCompoentView(Context context, ArrayList<Text> fragments, c align) {
        this(context, null, fragments, align);
    }

    public TextCompoentView(Context context, AttributeSet attrs, ArrayList<Text> fragments, c align) {
        super(context, attrs);
        a_2 builder = new a_2();
        int fontSize = 22;
        for (Text text : fragments) {
            ForegroundColorSpan colorSpan = (text.getColor() != null && text.getColor().length() > 1)
                    ? new ForegroundColorSpan(Color.parseColor(text.getColor())) : null;
            int style = text.bold ? Typeface.BOLD : Typeface.NORMAL;
            if (text.italic) {
                style = style + Typeface.ITALIC;
            }
            fontSize = text.fontSize;
            builder.a(text.getContent() == null ? "" : text.getContent(), false, colorSpan, new StyleSpan(style));
            // a() ends each piece with a paragraph break; fragments run on in one paragraph.
            builder.delete(builder.length() - 1, builder.length());
        }
        DocumentView documentView = new DocumentView(context, DocumentView.FORMATTED_TEXT);
        documentView.getDocumentLayoutParams().b(Color.BLACK);
        documentView.getDocumentLayoutParams().a(Typeface.DEFAULT);
        documentView.getDocumentLayoutParams().a(TypedValue.COMPLEX_UNIT_SP, fontSize < 12 ? 22 : fontSize);
        documentView.getDocumentLayoutParams().a(align == null ? c.LEFT : align);
        multiplier = documentView.getPaint().getTextSize();
        documentView.getDocumentLayoutParams().i(multiplier * 0.8f);
        documentView.getDocumentLayoutParams().b(false);
        documentView.setText(builder);
        documentView.setCacheConfig(DocumentView.b_2.NO_CACHE);
        addView(documentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The paragraph's text size in px, which the callers use to size the gaps between
     * paragraphs.
     */
    public float getMultiplier() {
        return multiplier;
    }
}
