/*
 * Reads MapScaleView's XML attributes once, at construction, into final fields that the view
 * copies into its model and drawer.
 */
package com.github.pellenex.mapscaleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Style attributes with density-based defaults. At density 2: width 200 px, text 24 px, stroke 3
 * px; colour #333333 and halo on.
 */
class ViewConfig {
    // maximum width
    final int maxWidth;
    // color
    final int color;
    // text size
    final float textSize;
    // stroke width
    final float strokeWidth;
    // align right
    final boolean alignRight;
    // show halo
    final boolean showHalo;
    // imperial units
    final boolean imperial;

    ViewConfig(Context context, AttributeSet attrs) {
        float displayDensityFactor = context.getResources().getDisplayMetrics().density;
        // No default style is given, so only the layout and the theme supply values; with null
        // attributes, as the one-argument view constructor passes, every value falls back to its
        // default.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MapScaleView, 0, 0);
        try {
            // Only the width is rounded to whole pixels; the other dimensions keep their
            // fractions.
            maxWidth = array.getDimensionPixelSize(R.styleable.MapScaleView_scale_maxWidth, (int) (100 * displayDensityFactor));
            color = array.getColor(R.styleable.MapScaleView_scale_color, Color.parseColor("#333333"));
            textSize = array.getDimension(R.styleable.MapScaleView_scale_textSize, 12 * displayDensityFactor);
            strokeWidth = array.getDimension(R.styleable.MapScaleView_scale_strokeWidth, 1.5f * displayDensityFactor);
            alignRight = array.getBoolean(R.styleable.MapScaleView_scale_alignRight, false);
            showHalo = array.getBoolean(R.styleable.MapScaleView_scale_halo, true);
            imperial = array.getBoolean(R.styleable.MapScaleView_scale_imperial, false);
        } finally {
            // In finally so the array is released even when a read throws.
            array.recycle();
        }
    }
}
