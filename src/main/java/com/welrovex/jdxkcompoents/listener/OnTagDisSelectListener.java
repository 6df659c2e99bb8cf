/*
 * Called to deselect an answer from a blank, passing the parent view, the answer and blank views,
 * the answer itself, its bounds, the child index and whether to animate.
 */
package com.welrovex.jdxkcompoents.listener;

import android.graphics.RectF;

import com.welrovex.jdxkcompoents.bean.BlankAnswer;
import com.welrovex.jdxkcompoents.compoentview.BaseBlankSelectCompoentView;
import com.welrovex.jdxkcompoents.widget.BlankTextView;
import com.welrovex.jdxkcompoents.widget.answertext.AnswerTextView;

public interface OnTagDisSelectListener {
	public void onDisSelect(BaseBlankSelectCompoentView parent, AnswerTextView answerTextView,
							BlankTextView blankTextView, BlankAnswer answer,
							RectF answerF, int childIndex, boolean needAnim);
}
