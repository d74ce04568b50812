package com.github.pellenex.mapscaleview;

/**
 * Picks a round scale distance and its bar length for the current zoom and latitude.
 */
class b_2 {
    // metric steps in meters
    private static final float[] a = new float[]{0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5000f, 10000f, 20000f, 50000f, 100000f, 200000f, 500000f, 1000000f, 2000000f};
    // imperial steps in feet
    private static final float[] b = new float[]{1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f, 1000f, 2000f, 5280f, 10560f, 26400f, 52800f, 105600f, 264000f, 528000f, 1056000f, 2640000f, 5280000f, 10560000f};
    // screen density
    private final float c;
    // zoom
    private float e = -1;
    // latitude
    private double f = -100;
    // maximum bar width in pixels
    private int d;

    b_2(float density) {
        this.c = density;
    }

    /**
     * Integer truncation. 0.5 m gives "50 cm" and 1500 m gives "1 km"; 10560 ft gives "2 mi".
     */
    private String b(float distance, boolean metric) {
        if (metric) {
            return distance < 1 ? (int) (distance * 100) + " cm" :
                    distance < 1000 ? (int) distance + " m" : (int) distance / 1000 + " km";
        } else {
            return distance < 5280 ? (int) (distance) + " ft" : (int) distance / 5280 + " mi";
        }
    }

    void a(float zoom, double latitude) {
        this.e = zoom;
        this.f = latitude;
    }

    /**
     * Returns null until a() has supplied a zoom of at least 0 and a latitude within ±90. The
     * initial -1 and -100 keep it null.
     */
    d_2 c(boolean metric) {
        if (e < 0 || Math.abs(f) > 90) {
            return null;
        }

        double equator;
        float[] steps;
        if (metric) {
            equator = 156543.03d;
            steps = a;
        } else {
            equator = 513592.62d;
            steps = b;
        }

        float maxDistance = 0;

        // Halves with each zoom level and shrinks with the cosine of latitude toward the poles.
        double metersPerPixel = (equator / c) * Math.cos(Math.PI * f / 180) / Math.pow(2f, e);
        int i = steps.length;
        // take the largest step whose bar still fits into the maximum width
        double barLength = d + 1;
        // Scans from the largest step down. With 10 m per pixel and d = 100, 1000 m gives exactly
        // 100 px and is chosen. If no step fits, the smallest one is used even when it is wider
        // than d.
        while ((barLength > d) && i > 0) {
            maxDistance = steps[--i];
            barLength = Math.abs(maxDistance / metersPerPixel);
        }

        this.e = e;
        this.f = f;
        return new d_2(b(maxDistance, metric), (float) barLength);
    }

    /**
     * Returns true only when the width actually changed.
     */
    boolean d(int maxWidth) {
        if (this.d != maxWidth) {
            this.d = maxWidth;
            return true;
        }
        return false;
    }
}
