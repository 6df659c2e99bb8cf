package com.welrovex.jdxksuper.global;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrovex.jdxksuper.callback.MessageCallback;

import java.lang.ref.WeakReference;

/**
 * Handlers shared by screens, dialogs and views.
 */
public class GlobalHandlers {

    private GlobalHandlers() {
    }

    /**
     * Hands every message to a MessageCallback held weakly, so a pending message does not keep a
     * closed screen alive. Messages that arrive after the callback is gone are dropped.
     */
    public static class ActivityHandler extends Handler {

        private final WeakReference<MessageCallback> callback;

        /**
         * Runs on the main thread, whichever thread creates it.
         */
        public ActivityHandler(MessageCallback callback) {
            this(Looper.getMainLooper(), callback);
        }

        public ActivityHandler(Looper looper, MessageCallback callback) {
            super(looper);
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageCallback target = callback.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }
}
