/*
 * Reports edited text and focus changes from an input field.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnInputChangeLIstener {
    void onInputChange(String content);
    void onFocusChange(boolean focus);
}
