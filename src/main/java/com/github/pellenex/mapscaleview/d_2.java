package com.github.pellenex.mapscaleview;

/**
 * One scale: its label and its bar length in pixels.
 */
class d_2 {
    // label
    private final String a;
    // bar length
    private final float b;

    d_2(String text, float length) {
        this.a = text;
        this.b = length;
    }

    float a() {
        return b;
    }

    String b() {
        return a;
    }
}
