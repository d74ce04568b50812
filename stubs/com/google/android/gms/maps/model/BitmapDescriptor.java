/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker or overlay image: a default marker of a hue, or a bitmap. */
public final class BitmapDescriptor {
    final float hue;
    final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }
}
