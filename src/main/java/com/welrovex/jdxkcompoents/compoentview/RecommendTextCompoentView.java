/*
 * Renders a list of styled text fragments as one DocumentView inside a RelativeLayout. setUpText
 * builds the styled text, then sets its size, color, typeface and alignment and attaches a
 * fade-in. It also records the resulting pixel text size, which getMultiplier returns; that value
 * stays 0 until setUpText has run.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.welrovex.jdxkcompoents.bean.Text;
import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.b.c;
import com.bluejamesbond.text.c.a_2;

import java.util.ArrayList;

public class RecommendTextCompoentView extends RelativeLayout{
    private a_2 articleBuilder;
    private DocumentView documentView;
    private float multiplier;
    public RecommendTextCompoentView(Context context) {
        this(context,null);
    }

    public RecommendTextCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setUpText(ArrayList<Text> textFragmentsList, c result) {
        articleBuilder = new a_2();
        // The paragraph size is the last fragment's, with values under 12 replaced by 22, e.g. 8
        // becomes 22 sp.
        int fontSize = 22;
        for (Text text : textFragmentsList) {
            // Null or one-character color strings give no foreground span.
            ForegroundColorSpan foregroundColorSpan = (text.getColor() != null && text.getColor().length() > 1) ? new ForegroundColorSpan(Color.parseColor(text.getColor())) : null;
            int styleValue = text.bold ? Typeface.BOLD : Typeface.NORMAL;
            if (text.italic) {
                styleValue = styleValue + Typeface.ITALIC;
            }
            StyleSpan styleSpan = new StyleSpan(styleValue);
            fontSize = text.fontSize;
            //将空格换成符号
            articleBuilder.a(text.getContent().replace(" ","-"), false, foregroundColorSpan, null, styleSpan);
            //删除尾部
            articleBuilder.delete(articleBuilder.length() - 1, articleBuilder.length());
        }
        documentView = new DocumentView(getContext(), 1);
        documentView.getDocumentLayoutParams().b(Color.BLACK);
        documentView.getDocumentLayoutParams().a(Typeface.DEFAULT);
        float fontSizePx = fontSize < 12 ? 22 : fontSize;
        documentView.getDocumentLayoutParams().a(TypedValue.COMPLEX_UNIT_SP, fontSizePx);
        documentView.getDocumentLayoutParams().a(result);
        // Pixel size after the sp conversion; it is also scaled by 0.8 for the next setting and
        // exposed through getMultiplier.
        multiplier = documentView.getPaint().getTextSize();
        documentView.getDocumentLayoutParams().i(multiplier * 0.8f);
        documentView.getDocumentLayoutParams().b(false);
        //富文本设置
        documentView.setText(articleBuilder);
        documentView.setFadeInDuration(800);
        documentView.setCacheConfig(DocumentView.b_2.NO_CACHE);
        documentView.setFadeInAnimationStepDelay(30);
        // The value is begin + change × t³ with t = currentTime / duration; at t = 0.5 an eighth
        // of the change is covered.
        documentView.setFadeInTween(new DocumentView.d() {
            @Override
            public float get(float currentTime, float begin, float change, float duration) {
                // cubic ease-in
                return  change*(currentTime/=duration)*currentTime*currentTime+begin;

            }
        });

        // Added full width and wrapped to the text; each call to setUpText adds another
        // DocumentView alongside any earlier ones.
        LayoutParams paramsTextComponent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(documentView, paramsTextComponent);

    }

    public float getMultiplier() {
        return multiplier;
    }
}
