package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A fill-in-the-blank (drag the answers into the blanks) question on a page of a timed question
 * group. When the group's time runs out ({@link #onLimitEnd()}) its answers can no longer be
 * moved.
 */
public class QuestionGroupBlankSelectCompoentView extends BaseBlankSelectCompoentView {

    private boolean limitEnded = false;

    public QuestionGroupBlankSelectCompoentView(Context context) {
        super(context);
    }

    public QuestionGroupBlankSelectCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The time limit ended: the answer tags and blanks are disabled.
     */
    public void onLimitEnd() {
        limitEnded = true;
        QuestionGroupChoiceCompoentView.disable(this);
    }

    /**
     * Answers placed after the time ran out are not taken: the view stays disabled.
     */
    @Override
    public void onAnswerSelectChanged() {
        if (limitEnded) {
            QuestionGroupChoiceCompoentView.disable(this);
        }
    }
}
