/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private String title;
    private String snippet;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Icon, visibility and z-index are dropped, so a hidden marker stays in getMarkers and tap
     * still opens it; the library keeps them and hidden markers take no taps.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setVisible(boolean visible) {
    }

    public void setZIndex(float zIndex) {
    }

    public void showInfoWindow() {
        map.openInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.openInfoWindow(null);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
