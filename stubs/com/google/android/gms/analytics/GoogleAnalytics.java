/*
 * Stand-in for Google Analytics (its implementation lives in the Play services app and is not
 * served): trackers build their hits and send them nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        // This tracker never sends anything, unlike the library's, which delivers hits to
        // Analytics.
        return new Tracker(trackingId);
    }
}
