package com.github.pellenex.mapscaleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Style attributes with density-based defaults. At density 2: width 200 px, text 24 px, stroke 3
 * px; colour #333333 and halo on.
 */
class f {
    // maximum width
    final int a;
    // color
    final int b;
    // text size
    final float c;
    // stroke width
    final float d;
    // align right
    final boolean e;
    // show halo
    final boolean f;
    // imperial units
    final boolean g;

    f(Context context, AttributeSet attrs) {
        float displayDensityFactor = context.getResources().getDisplayMetrics().density;
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MapScaleView, 0, 0);
        try {
            a = array.getDimensionPixelSize(R.styleable.MapScaleView_scale_maxWidth, (int) (100 * displayDensityFactor));
            b = array.getColor(R.styleable.MapScaleView_scale_color, Color.parseColor("#333333"));
            c = array.getDimension(R.styleable.MapScaleView_scale_textSize, 12 * displayDensityFactor);
            d = array.getDimension(R.styleable.MapScaleView_scale_strokeWidth, 1.5f * displayDensityFactor);
            e = array.getBoolean(R.styleable.MapScaleView_scale_alignRight, false);
            f = array.getBoolean(R.styleable.MapScaleView_scale_halo, true);
            g = array.getBoolean(R.styleable.MapScaleView_scale_imperial, false);
        } finally {
            array.recycle();
        }
    }
}
