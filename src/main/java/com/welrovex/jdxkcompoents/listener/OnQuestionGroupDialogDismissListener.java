/*
 * Reports a question group dialog closing, with correctness, answers keyed by string and an
 * auto-finish flag.
 */
package com.welrovex.jdxkcompoents.listener;

import com.welrovex.jdxkcompoents.bean.Course;

import java.util.HashMap;

public interface OnQuestionGroupDialogDismissListener {

	public void onDialogDismiss(boolean isRight, HashMap<String, Course.Answer> specialAnswers, boolean isAutoFinish);
}
