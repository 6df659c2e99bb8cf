/*
 * Reports one finished question group item with its spent time.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnQuestionGroupItemFinishListener {
	public void onQuestionFinish(long spendTime);
}
