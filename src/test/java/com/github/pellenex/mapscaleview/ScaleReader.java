/*
 * Shares the view's package to reach its scales field; a null primary scale throws
 * NullPointerException.
 */
package com.github.pellenex.mapscaleview;

/** Reads the label of the scale bar's primary scale, as the view draws it. */
public final class ScaleReader {
    private ScaleReader() {
    }

    public static String text(MapScaleView view) {
        return view.scales.getPrimary().getText();
    }
}
