/*
 * Stand-in for Google Analytics (its implementation lives in the Play services app and is not
 * served): trackers build their hits and send them nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only a flag is kept; the library instead installs a handler that reports uncaught
     * exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    /** Sends nowhere: there is no analytics service here. */
    public void send(Map<String, String> hit) {
    }
}
