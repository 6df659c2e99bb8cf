package com.welrovex.jdxksuper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of the audio service for the points countdown of the current track: the remaining time
 * on every tick, then the end. Written like an AIDL interface so the service can keep its clients
 * in a {@link android.os.RemoteCallbackList}; the service runs in the app's process, so no aidl
 * stub is needed.
 */
public interface MusicServiceCallback extends IInterface {

    void onTick(long millisUntilFinished) throws RemoteException;

    void onFinish() throws RemoteException;

    /**
     * The local stub clients extend: a Binder that is its own interface.
     */
    abstract class PlaybackListener extends Binder implements MusicServiceCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
