/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The view's extent around the camera's target: the world is 256 dp wide at zoom 0 and doubles
     * with each zoom level, and a degree of latitude is taken as long as one of longitude divided by
     * the cosine of the target's latitude.
     */
    public VisibleRegion getVisibleRegion() {
        // Tilt and bearing are ignored, so the region is always an upright box; the library's
        // follows the tilt, giving a trapezoid when tilted.
        LatLng target = camera.target;
        double lngPerDp = 360.0 / (256.0 * Math.pow(2, camera.zoom));
        double halfLng = lngPerDp * widthDp / 2;
        double halfLat = lngPerDp * Math.cos(Math.toRadians(target.latitude)) * heightDp / 2;
        LatLng nearLeft = new LatLng(target.latitude - halfLat, target.longitude - halfLng);
        LatLng nearRight = new LatLng(target.latitude - halfLat, target.longitude + halfLng);
        LatLng farLeft = new LatLng(target.latitude + halfLat, target.longitude - halfLng);
        LatLng farRight = new LatLng(target.latitude + halfLat, target.longitude + halfLng);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
