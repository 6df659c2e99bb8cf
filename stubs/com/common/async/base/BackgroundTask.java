// Stand-in for the async helper library's BackgroundTask (com.common.async.base): the one
// background-task base behind the three names the app uses (this one, com.common.async.task.BackgroundTask
// and com.task.async.base.SimpleAsyncTask).
package com.common.async.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs {@link #doInBackground()} on a worker thread, then {@link #onPostExecute} on the main thread
 * unless the task was cancelled.
 */
public abstract class BackgroundTask<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "background-task");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean cancelled;
    private Future<?> future;

    /** Worker thread. */
    protected abstract T doInBackground();

    /** Main thread, with what doInBackground returned. */
    protected void onPostExecute(T result) {
    }

    public void execute() {
        future = EXECUTOR.submit(() -> {
            final T result = doInBackground();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
    }

    /** Marks the task cancelled (doInBackground may check {@link #isCancelled()}) and stops it if asked. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
