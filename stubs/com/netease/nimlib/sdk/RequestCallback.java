// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the result of a request, on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
