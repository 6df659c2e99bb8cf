package com.welrovex.jdxksuper.jsbridge.module;

/**
 * A JavaScript function handed to a bridge method. apply calls it in the page with the given
 * arguments (numbers, booleans, text or null); it may be called any number of times, from any
 * thread.
 */
public class JBCallback {

    /**
     * Runs a page function by its id; implemented by the bridge that owns the page.
     */
    public interface Invoker {
        void invoke(String callbackId, Object... args);
    }

    private final Invoker invoker;
    private final String callbackId;

    public JBCallback(Invoker invoker, String callbackId) {
        this.invoker = invoker;
        this.callbackId = callbackId;
    }

    public void apply(Object... args) {
        invoker.invoke(callbackId, args);
    }
}
