package com.welrovex.jdxksuper.callback;

/**
 * Result of a background job that carries no data, such as the study-time upload. Both methods
 * are called on the main thread.
 */
public interface DataCallback {

    void onSuccess();

    void onFailure();
}
