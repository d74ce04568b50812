/*
 * Immutable value made by MapScaleModel.getScale and read by Drawer and ScaleReader.
 */
package com.github.pellenex.mapscaleview;

/**
 * One scale: its label and its bar length in pixels.
 */
class Scale {
    // label
    private final String text;
    // bar length
    private final float length;

    Scale(String text, float length) {
        this.text = text;
        this.length = length;
    }

    float getLength() {
        return length;
    }

    String getText() {
        return text;
    }
}
