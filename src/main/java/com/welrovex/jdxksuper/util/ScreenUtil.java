package com.welrovex.jdxksuper.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welrovex.jdxksuper.callback.KeyboardListener;

/**
 * Watches the window of a screen for the soft keyboard.
 */
public class ScreenUtil {

    /**
     * Tells an activity that implements KeyboardListener whenever the keyboard opens or closes: the
     * visible part of its window shrinking by more than a quarter of the screen counts as a
     * keyboard of that height.
     */
    public static void setup(final Activity activity) {
        if (!(activity instanceof KeyboardListener)) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                boolean nowShown = screenHeight > 0 && keyboardHeight > screenHeight / 4;
                if (nowShown && !shown) {
                    shown = true;
                    ((KeyboardListener) activity).onKeyboardShown(keyboardHeight);
                } else if (!nowShown && shown) {
                    shown = false;
                    ((KeyboardListener) activity).onKeyboardClosed();
                }
            }
        });
    }
}
