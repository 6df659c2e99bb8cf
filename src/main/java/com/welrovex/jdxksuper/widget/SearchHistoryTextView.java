/*
 * A TextView for a search-history word that remembers its text as a String and, when clicked,
 * passes that word to an OnWordClickListener.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchHistoryTextView extends TextView implements View.OnClickListener {

    private String word;

    private OnWordClickListener listener;

    public SearchHistoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * TextView's other setText overloads pass through this one, so word tracks every text change;
     * null text is stored as "".
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text != null)
            word = text.toString();
        else word = "";
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            // Passes the word from the last setText, not a fresh read of getText; with no listener
            // set, the click is only tracked.
            listener.onWordClick(word);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public String getWord() {
        return word;
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
