/*
 * Callbacks from an exercise screen for page selection, pinches and touch scrolling.
 */
package com.welrovex.jdxkcompoents.listener;

import android.view.View;

import com.welrovex.jdxkcompoents.bean.Course;

public interface ExerciseActionListener {
	public void onPageSelect(int position, int positionInGroup,
							 Course.CoursePage page, View v);

	public void onPinch();

	public void onTouchScrolled();
}
