/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

/**
 * Lacks NO_TILE, the constant that Play services' interface defines for returning when there is no
 * tile at a position.
 */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
