package com.lidroid.xutils.http;

/**
 * Stand-in for the xUtils handle on a running request: once cancelled, the request stops reading
 * and calls back no more.
 */
public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
