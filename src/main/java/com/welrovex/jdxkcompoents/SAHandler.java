package com.welrovex.jdxkcompoents;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holder of {@link SafeHandler}, a Handler that forwards its messages to a {@link HandlerIMPL}
 * held weakly, so a pending message never keeps an activity or view alive.
 */
public class SAHandler {

    private SAHandler() {
    }

    /**
     * Messages reach {@link HandlerIMPL#handleMessage(Message)} while the target is still
     * referenced; once it has been collected they are dropped.
     */
    public static class SafeHandler extends Handler {
        private final WeakReference<HandlerIMPL> target;

        /**
         * Bound to the calling thread's looper, or to the main looper when the thread has none.
         */
        public SafeHandler(HandlerIMPL target) {
            this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), target);
        }

        public SafeHandler(Looper looper, HandlerIMPL target) {
            super(looper);
            this.target = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            HandlerIMPL impl = target.get();
            if (impl != null) {
                impl.handleMessage(msg);
            }
        }
    }
}
