package com.welrovex.jdxksuper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that hands every broadcast to its listener, so a page can register for the app's
 * broadcasts (user change, bought, study start...) without writing a receiver class of its own.
 */
public class SupportBroadcastReceiver extends BroadcastReceiver {

    private BroadcastListener listener;

    public void setListener(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }

    public interface BroadcastListener {
        void onReceive(Context context, Intent intent);
    }
}
