package com.welrovex.jdxksuper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Sleep-timer callback of the audio service: the remaining time on every tick, then the end (the
 * service has paused playback by then). Written like an AIDL interface so the service can keep its
 * clients in a {@link android.os.RemoteCallbackList}.
 */
public interface PlaybackTimeCallback extends IInterface {

    void onTick(long millisUntilFinished) throws RemoteException;

    void onFinish() throws RemoteException;

    /**
     * The local stub clients extend: a Binder that is its own interface.
     */
    abstract class StateListenerStub extends Binder implements PlaybackTimeCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
