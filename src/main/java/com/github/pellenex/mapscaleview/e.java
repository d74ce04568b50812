package com.github.pellenex.mapscaleview;

class e {
    // primary scale
    private final d_2 a;
    // secondary scale
    private final d_2 b;

    e(d_2 primary, d_2 secondary) {
        this.a = primary;
        this.b = secondary;
    }

    d_2 a() {
        return b;
    }

    /**
     * Width of the longer bar; a missing unit counts as 0.
     */
    float b() {
        return Math.max(a != null ? a.a() : 0, b != null ? b.a() : 0);
    }

    d_2 c() {
        return a;
    }
}
