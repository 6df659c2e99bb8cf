/*
 * Callback type with the same single handleMessage(Message) method as Handler.
 */
package com.welrovex.jdxkcompoents;

import android.os.Message;

public interface HandlerIMPL {
    public void handleMessage(Message msg);
}
