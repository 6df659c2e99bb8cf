package com.welrovex.jdxksuper;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.welrovex.jdxkcompoents.net.BaseJsonRequest;
import com.welrovex.jdxkcompoents.net.BaseRequest;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Before each test, the answers to the last test's requests that are still on their way are let
 * arrive and then dropped with the main looper's queue, as Robolectric drops the rest of that
 * test's main-thread work when it ends. Else such an answer (the start's version check, say)
 * would be handled while the next test's application is being made, by a screen of the last
 * test. Registered in META-INF/services; Robolectric makes it in each test's sandbox.
 */
public class LateAnswers implements TestEnvironmentLifecyclePlugin {

    /** How long to wait, at most, for the answers on their way. */
    private static final long WAIT_MS = 5000;

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (inFlight(BaseRequest.class) + inFlight(BaseJsonRequest.class) > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (Looper.getMainLooper() != null) {
            ShadowPausedLooper.resetLoopers();
        }
    }

    /** The requests of the app's static queue in that class (field "queue") not yet answered. */
    private static int inFlight(Class<?> requestClass) {
        try {
            Field queueField = requestClass.getDeclaredField("queue");
            queueField.setAccessible(true);
            RequestQueue queue = (RequestQueue) queueField.get(null);
            if (queue == null) {
                return 0;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
