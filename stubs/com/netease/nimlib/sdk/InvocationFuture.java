// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the pending answer of a service call.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the answer of a call that the stand-in has already worked out; the callback gets it on
 * the main thread after the caller's current work, as a network answer would arrive.
 */
public class InvocationFuture<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final T result;

    private InvocationFuture(T result) {
        this.result = result;
    }

    /** A call that succeeded with result. */
    public static <T> InvocationFuture<T> success(T result) {
        return new InvocationFuture<>(result);
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
