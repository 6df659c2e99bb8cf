/*
 * Single no-argument callback for a link answer error.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnLinkAnswerErrorListener {
	public void onError();
}
