package com.welrovex.jdxksuper.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed: it ticks about once a second with the time left and
 * then finishes. Ticks and the end are delivered on the main thread.
 */
public class CountdownTimer {

    private static final long TICK_INTERVAL = 1000L;

    public interface CountdownListener {
        void onTimerTick(long millisUntilFinished);

        void onTimerFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisInFuture;
    /**
     * Time left when paused, or the full length before the first start.
     */
    private long remaining;
    /**
     * The uptime at which the running countdown ends.
     */
    private long stopTime;
    private boolean running;
    private boolean paused;
    private CountdownListener listener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                running = false;
                paused = false;
                remaining = 0;
                if (listener != null) {
                    listener.onTimerFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTimerTick(left);
            }
            handler.postDelayed(this, Math.min(TICK_INTERVAL, left));
        }
    };

    /**
     * Sets the full length; it takes effect at the next start of a fresh (not paused) countdown.
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        if (!running && !paused) {
            remaining = millisInFuture;
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a fresh countdown, or resumes a paused one with the time it had left.
     */
    public void start() {
        if (running) {
            return;
        }
        long length = paused ? remaining : millisInFuture;
        paused = false;
        running = true;
        stopTime = SystemClock.uptimeMillis() + length;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pause() {
        if (!running) {
            return;
        }
        remaining = Math.max(0, stopTime - SystemClock.uptimeMillis());
        running = false;
        paused = true;
        handler.removeCallbacks(ticker);
    }

    public void cancel() {
        handler.removeCallbacks(ticker);
        running = false;
        paused = false;
        remaining = millisInFuture;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Time left: counted down while running, frozen while paused, 0 when nothing runs.
     */
    public long getRemainingTime() {
        if (running) {
            return Math.max(0, stopTime - SystemClock.uptimeMillis());
        }
        if (paused) {
            return remaining;
        }
        return 0;
    }
}
