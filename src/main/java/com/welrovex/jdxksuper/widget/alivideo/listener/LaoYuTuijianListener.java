package com.welrovex.jdxksuper.widget.alivideo.listener;

/**
 * The player's recommendation button: the host opens and closes its recommendation panel.
 */
public interface LaoYuTuijianListener {

    void onShow();

    void onDismiss();

    boolean isShowing();
}
