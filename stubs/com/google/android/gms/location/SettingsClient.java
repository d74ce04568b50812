/*
 * Stand-in for the Google Play services fused location provider (it runs in the Play services app,
 * which no machine here has): requests are handed on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    SettingsClient() {
    }

    /** The device's location settings are taken as satisfying every request. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // This task never fails; the library's task fails with a ResolvableApiException when the
        // settings fall short.
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
