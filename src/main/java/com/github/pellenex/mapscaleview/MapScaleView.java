package com.github.pellenex.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scale bar for a map: metric on top and, where the imperial attribute is set, imperial below.
 * Call update with the camera's zoom and latitude whenever the camera stops.
 */
public class MapScaleView extends View {
    private final b_2 model;
    private final a_2 drawer;
    private final int maxWidth;
    private final boolean imperial;
    // the scales last computed, shown by the drawer
    e scales = new e(null, null);

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        f style = new f(context, attrs);
        maxWidth = style.a;
        imperial = style.g;
        model = new b_2(density);
        model.d(maxWidth);
        drawer = new a_2(style.b, style.c, style.d, density, style.f, style.e);
    }

    public void update(float zoom, double latitude) {
        model.a(zoom, latitude);
        computeScales();
        requestLayout();
        invalidate();
    }

    private void computeScales() {
        scales = new e(model.c(true), imperial ? model.c(false) : null);
        drawer.g(scales);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bars may use the maximum width, or less where the parent gives less.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxWidth
                : Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        if (model.d(available)) {
            computeScales();
        }
        int width = resolveSize(drawer.c(), widthMeasureSpec);
        int height = resolveSize(drawer.b(), heightMeasureSpec);
        drawer.k(width);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawer.a(canvas);
    }
}
