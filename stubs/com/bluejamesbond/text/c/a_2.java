// Stand-in for TextJustify-Android's ArticleBuilder under its obfuscated name
// com.bluejamesbond.text.c.a (renamed a_2 by the decompiler): a SpannableStringBuilder that appends
// HTML paragraphs with spans.
package com.bluejamesbond.text.c;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class a_2 extends SpannableStringBuilder {

    /**
     * Appends {@code text} read as HTML and ended by a line break (two when {@code newParagraph}),
     * and spans the appended part with each of {@code spans}; null spans are skipped.
     */
    public a_2 a(CharSequence text, boolean newParagraph, Object... spans) {
        int start = length();
        append(Html.fromHtml(text + "<br/>" + (newParagraph ? "<br/>" : "")));
        for (Object span : spans) {
            if (span != null) {
                setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }
}
