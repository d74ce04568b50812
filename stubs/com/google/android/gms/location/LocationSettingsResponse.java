/*
 * Stand-in for the Google Play services fused location provider (it runs in the Play services app,
 * which no machine here has): requests are handed on to android.location.LocationManager.
 */
package com.google.android.gms.location;

/** The answer of a settings check; this stand-in's checks always pass. */
public class LocationSettingsResponse {
}
