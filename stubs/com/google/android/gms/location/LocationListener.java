/*
 * Stand-in for the Google Play services fused location provider (it runs in the Play services app,
 * which no machine here has): requests are handed on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
