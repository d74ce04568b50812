/*
 * Custom view that keeps a MapScaleModel and a Drawer in step: update and onMeasure recompute the
 * Scales from the model and pass them to the drawer, which then sizes and paints the view. Width
 * flows both ways: the parent's limit narrows the model's width, and the chosen bar sets the
 * view's measured width.
 */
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
    private final MapScaleModel model;
    private final Drawer drawer;
    private final int maxWidth;
    private final boolean imperial;
    // the scales last computed, shown by the drawer
    Scales scales = new Scales(null, null);

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ViewConfig style = new ViewConfig(context, attrs);
        maxWidth = style.maxWidth;
        imperial = style.imperial;
        model = new MapScaleModel(density);
        model.updateMaxWidth(maxWidth);
        // The screen density is passed as the halo width, which Drawer doubles.
        drawer = new Drawer(style.color, style.textSize, style.strokeWidth, density, style.showHalo, style.alignRight);
    }

    public void update(float zoom, double latitude) {
        model.setPosition(zoom, latitude);
        computeScales();
        // A new step changes the bar length, so the view is measured again before it redraws.
        requestLayout();
        invalidate();
    }

    private void computeScales() {
        // The metric scale is always primary, so it draws on top with the imperial one below.
        scales = new Scales(model.getScale(true), imperial ? model.getScale(false) : null);
        drawer.setScales(scales);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bars may use the maximum width, or less where the parent gives less.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxWidth
                : Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        // The step choice depends on the width, so scales are recomputed only when it changed.
        if (model.updateMaxWidth(available)) {
            computeScales();
        }
        int width = resolveSize(drawer.getWidth(), widthMeasureSpec);
        int height = resolveSize(drawer.getHeight(), heightMeasureSpec);
        // The final width, from which Drawer mirrors x positions when aligned right.
        drawer.setBarWidth(width);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawer.draw(canvas);
    }
}
