/*
 * Reports a card page change with a yes or no flag.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnCardpageListener {
	public void onPageChnage(boolean isYes);
}
