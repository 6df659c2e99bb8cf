// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): receives events such as incoming messages.
package com.netease.nimlib.sdk;

public interface Observer<T> {

    void onEvent(T event);
}
