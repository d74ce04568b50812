/*
 * Turns a zoom and latitude into a scale label and a bar length. setPosition and updateMaxWidth
 * store the camera state and the room available; getScale then finds the ground distance per pixel
 * and walks the metric or imperial step table for the largest round distance whose bar fits.
 * Nothing is cached: each getScale call recomputes.
 */
package com.github.pellenex.mapscaleview;

/**
 * Picks a round scale distance and its bar length for the current zoom and latitude.
 */
class MapScaleModel {
    // metric steps in meters
    private static final float[] METRIC_STEPS = new float[]{0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5000f, 10000f, 20000f, 50000f, 100000f, 200000f, 500000f, 1000000f, 2000000f};
    // imperial steps in feet
    private static final float[] IMPERIAL_STEPS = new float[]{1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5280f, 10560f, 26400f, 52800f, 105600f, 264000f, 528000f, 1056000f, 2640000f, 5280000f, 10560000f};
    // screen density
    private final float density;
    // zoom
    private float zoom = -1;
    // latitude
    private double latitude = -100;
    // maximum bar width in pixels
    private int maxWidth;

    /**
     * Density divides the per-pixel distance, so at density 2 each step spans twice as many
     * pixels.
     */
    MapScaleModel(float density) {
        this.density = density;
    }

    /**
     * Integer truncation. 0.5 m gives "50 cm" and 1500 m gives "1 km"; 10560 ft gives "2 mi".
     */
    private String text(float distance, boolean metric) {
        if (metric) {
            return distance < 1 ? (int) (distance * 100) + " cm" :
                    distance < 1000 ? (int) distance + " m" : (int) distance / 1000 + " km";
        } else {
            return distance < 5280 ? (int) distance + " ft" : (int) distance / 5280 + " mi";
        }
    }

    void setPosition(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
    }

    /**
     * Returns null until setPosition has supplied a zoom of at least 0 and a latitude within ±90.
     * The initial -1 and -100 keep it null.
     */
    Scale getScale(boolean metric) {
        // At exactly ±90 the cosine is near zero, every bar is far too wide, and the smallest step
        // is returned.
        if (zoom < 0 || Math.abs(latitude) > 90) {
            return null;
        }

        double equator;
        float[] steps;
        if (metric) {
            equator = 156543.03d;
            steps = METRIC_STEPS;
        } else {
            equator = 513592.62d;
            steps = IMPERIAL_STEPS;
        }

        float maxDistance = 0;

        // Halves with each zoom level and shrinks with the cosine of latitude toward the poles.
        double metersPerPixel = (equator / density) * Math.cos(Math.PI * latitude / 180) / Math.pow(2f, zoom);
        int i = steps.length;
        // take the largest step whose bar still fits into the maximum width
        double barLength = maxWidth + 1;
        // Scans from the largest step down. With 10 m per pixel and maxWidth = 100, 1000 m gives
        // exactly 100 px and is chosen. If no step fits, the smallest one is used even when it is
        // wider than maxWidth.
        while ((barLength > maxWidth) && i > 0) {
            // Zoom 7 on the equator at density 1 with maxWidth 100: 200000 m spans 163.5 px and is
            // skipped; 100000 m spans 81.8 px and ends the loop.
            maxDistance = steps[--i];
            barLength = Math.abs(maxDistance / metersPerPixel);
        }

        return new Scale(text(maxDistance, metric), (float) barLength);
    }

    /**
     * Returns true only when the width actually changed.
     */
    boolean updateMaxWidth(int maxWidth) {
        // onMeasure relies on the result to recompute scales only when the width differs.
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            return true;
        }
        return false;
    }
}
