package com.welrovex.jdxksuper.util;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Text of the live chat.
 */
public class InputTextHelper {

    /**
     * Shows text in the view with its web addresses as URLSpans, which the chat adapters then turn
     * into their own link spans.
     */
    public static void formatText(Context context, TextView textView, String text) {
        if (text == null) {
            textView.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        textView.setText(spannable);
    }

    /**
     * A chat message is one line: line breaks typed into the range just edited become spaces.
     */
    public static void handleInput(Context context, Editable editable, int start, int count) {
        int end = Math.min(editable.length(), start + count);
        for (int i = Math.max(0, start); i < end; i++) {
            if (editable.charAt(i) == '\n') {
                editable.replace(i, i + 1, " ");
            }
        }
    }
}
