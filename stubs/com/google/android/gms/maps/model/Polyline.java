/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final int color;
    private List<LatLng> points;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.color = options.getColor();
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    /**
     * These three setters ignore their argument, unlike Play services, where the polyline keeps
     * and applies the new value.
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
