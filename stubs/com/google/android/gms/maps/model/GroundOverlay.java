/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private final LatLngBounds bounds;

    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.bounds = options.getBounds();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Visibility is dropped; the library keeps it and reports it through isVisible.
     */
    public void setVisible(boolean visible) {
    }

    public void remove() {
        owner.remove(this);
    }
}
