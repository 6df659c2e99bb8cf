package com.welrovex.jdxksuper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress callback of the audio service: the percent played of the current track, pushed about
 * every 600 ms while it plays and 100 when it completes. Written like an AIDL interface so the
 * service can keep its clients in a {@link android.os.RemoteCallbackList}.
 */
public interface PlaybackListener extends IInterface {

    void onProgress(long progress) throws RemoteException;

    /**
     * The local stub clients extend: a Binder that is its own interface.
     */
    abstract class AbstractProgressListener extends Binder implements PlaybackListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
