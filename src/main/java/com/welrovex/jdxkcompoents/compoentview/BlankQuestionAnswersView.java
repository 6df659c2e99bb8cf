/*
 * Builds a numbered list of answer strings. The constructor inflates a container into this layout
 * and finds its choice layout, then adds one inflated row per answer showing its number and text.
 * The answers array must be non-null before initAnswers runs.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;

public class BlankQuestionAnswersView extends LinearLayout {

    private Context context;
    private String[] answers;
    private LinearLayout choiceLayout;

    public BlankQuestionAnswersView(Context context, String[] answers) {
        this(context, null, answers);
    }

    public BlankQuestionAnswersView(Context context, AttributeSet attrs, String[] answers) {
        super(context, attrs);
        this.context = context;
        this.answers = answers;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view with true returns this layout itself, so findViewById searches
        // the inflated children.
        View view = inflater.inflate(R.layout.compoent_blank_answers_view, this, true);
        choiceLayout = (LinearLayout) view.findViewById(R.id.choice_layout);
        initAnswers();
    }

    private void initAnswers() {
        for (int i = 0; i < answers.length; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.compoent_blank_item_answers, null);
            TextView itemTitle = (TextView) view.findViewById(R.id.blank_item_title);
            TextView itemContent = (TextView) view.findViewById(R.id.blank_item_content);
            itemContent.setSingleLine(false);
            // Rows are numbered from 1, so answers[0] shows as "1"; single-line mode is turned off
            // so long answers can wrap.
            itemTitle.setText("" + (i + 1));
            itemContent.setText(answers[i]);
            choiceLayout.addView(view);
        }
    }
}
