package com.welrovex.jdxksuper.callback;

/**
 * A screen told when the soft keyboard opens and closes (see ScreenUtil.setup).
 */
public interface KeyboardListener {

    /**
     * @param innerKeyboardHeight height of the keyboard in pixels
     */
    void onKeyboardShown(int innerKeyboardHeight);

    void onKeyboardClosed();
}
