/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private final int strokeColor;
    private final float strokeWidth;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * These three setters ignore their argument, unlike Play services, where the polygon keeps and
     * applies the new value.
     */
    public void setClickable(boolean clickable) {
    }

    public void setVisible(boolean visible) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        owner.remove(this);
    }
}
