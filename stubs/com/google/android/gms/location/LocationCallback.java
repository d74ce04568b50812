/*
 * Stand-in for the Google Play services fused location provider (it runs in the Play services app,
 * which no machine here has): requests are handed on to android.location.LocationManager.
 */
package com.google.android.gms.location;

/**
 * Unlike the library class, there is no onLocationAvailability, so only fixes reach a callback.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
