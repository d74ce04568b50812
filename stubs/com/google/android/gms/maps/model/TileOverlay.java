/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;
    private float transparency;
    private boolean fadeIn = true;

    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
    }

    /** The provider the map asks for this overlay's tiles. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void remove() {
        owner.remove(this);
    }
}
