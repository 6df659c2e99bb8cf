package com.welrovex.jdxksuper.callback;

import android.os.Message;

/**
 * Receives the messages of a GlobalHandlers.ActivityHandler.
 */
public interface MessageCallback {

    void handleMessage(Message msg);
}
