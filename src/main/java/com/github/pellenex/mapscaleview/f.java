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
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, c_2.a, 0, 0);
        try {
            a = array.getDimensionPixelSize(c_2.d, (int) (100 * displayDensityFactor));
            b = array.getColor(c_2.b, Color.parseColor("#333333"));
            c = array.getDimension(c_2.h, 12 * displayDensityFactor);
            d = array.getDimension(c_2.g, 1.5f * displayDensityFactor);
            e = array.getBoolean(c_2.e, false);
            f = array.getBoolean(c_2.f, true);
            g = array.getBoolean(c_2.c, false);
        } finally {
            array.recycle();
        }
    }
}
