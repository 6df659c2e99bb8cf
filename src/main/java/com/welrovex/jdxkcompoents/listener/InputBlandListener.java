/*
 * Asks the host to show or hide a text input view.
 */
package com.welrovex.jdxkcompoents.listener;

public interface InputBlandListener {
	public void onShowInputView(OnInputChangeLIstener listener,String editContent);

	public void onHideInputView();

}
