/*
 * Stand-in for the Google Play services fused location provider (it runs in the Play services app,
 * which no machine here has): requests are handed on to android.location.LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    /**
     * Only the interval can be read back here; the library also offers getPriority and
     * getFastestInterval.
     */
    private int priority = 102;
    private long interval = 3600000;
    private long fastestInterval = 600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
