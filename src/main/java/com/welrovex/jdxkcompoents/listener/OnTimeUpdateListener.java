/*
 * Receives time updates and times to be shown as errors.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnTimeUpdateListener {
	public void showError(long time);
	public void onTimeUpdate(long time);
}
