/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Carries the camera that the map takes when the update is applied. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
