/*
 * Reports a link question dialog closing: whether the answer was correct, the answer given,
 * whether it was the last question, and the left and right participants.
 */
package com.welrovex.jdxkcompoents.listener;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.net.data.PostLinkQuestionAnswerData;

public interface OnQuestionLinkDialogDismissListener {
	public void onDialogDismiss(boolean isCorrect, Course.Answer specialAnswers,
			boolean isLastQuestion, PostLinkQuestionAnswerData.QuestionLinkPartcipant attendLeftParticipant,
			PostLinkQuestionAnswerData.QuestionLinkPartcipant attendRightParticipant);
}
