package com.welrovex.jdxksuper.callback;

/**
 * The outcome of a background job: onSuccess with its result, or onError2 with an error code.
 */
public interface ResultCallback {

    void onSuccess(Object obj);

    void onError2(int what);
}
