package com.github.pellenex.mapscaleview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws the scale bar: text labels, an L-shaped bar per unit and an optional white halo under
 * both.
 */
public class a_2 {
    // text paint
    private final Paint a = new Paint();
    // line paint
    private final Paint b = new Paint();
    // scale line path
    private final Path c = new Path();
    // halo paint
    private final Paint d = new Paint();
    // halo path
    private final Path e = new Path();

    // halo stroke width
    private float f = 2;
    // y of the horizontal line
    private float k;
    // tick offset
    private float g = 2f / 2f / 2f;
    // halo width
    private float h = 3;
    // text height
    private float j;
    // bar width
    private int m;
    // show halo
    private boolean i = true;
    // align right
    private boolean l;
    private e n = new e(null, null);

    a_2(int textAndLineColor, float textHeight, float lineWidth, float haloWidth, boolean showHalo, boolean alignRight) {
        a.setAntiAlias(true);
        a.setColor(textAndLineColor);
        a.setStyle(Paint.Style.FILL);
        a.setTextSize(textHeight);

        b.setAntiAlias(true);
        b.setColor(textAndLineColor);
        b.setStyle(Paint.Style.STROKE);
        b.setStrokeWidth(lineWidth);

        // The halo copies the line paint and then switches to opaque white.
        d.set(b);
        d.setARGB(255, 255, 255, 255);
        f = lineWidth * 2;
        // Half the line width, so tick ends line up with the stroke edge.
        g = lineWidth / 2f;
        h = haloWidth * 2;

        i = showHalo;
        l = alignRight;

        l();
    }

    /**
     * Recomputes text height j and bar y k. It must rerun after any change to text size, typeface,
     * halo or stroke. With j = 20, k = 30: the bar sits half a text height below the top label's
     * baseline.
     */
    private void l() {
        d.setTextSize(a.getTextSize());
        d.setTypeface(a.getTypeface());
        d.setStrokeWidth(h);

        Rect rect = new Rect();
        Paint paint = i ? d : a;
        // Measured over all digits and unit letters, so the height stays the same whatever the
        // label shows.
        paint.getTextBounds("1234567890kmift", 0, 15, rect);
        j = (float) rect.height();
        k = j + j / 2;
    }

    void a(Canvas canvas) {
        d_2 primaryUnit = n.c();
        if (primaryUnit == null) {
            return;
        }
        // Right alignment with zero bar width would put x offsets at or below zero. Alignment
        // falls back to left, and stays left until e() sets it again.
        if (l && m == 0) {
            l = false;
        }
        d.setTextAlign(l ? Paint.Align.RIGHT : Paint.Align.LEFT);
        a.setTextAlign(l ? Paint.Align.RIGHT : Paint.Align.LEFT);

        if (i) {
            d.setStrokeWidth(h);
            canvas.drawText(primaryUnit.b(), l ? m : 0, j, d);
        }
        canvas.drawText(primaryUnit.b(), l ? m : 0, j, a);

        c.rewind();
        // When aligned right, every x offset is mirrored from m.
        c.moveTo(l ? m - g : g, k);
        c.lineTo(l ? m - primaryUnit.a() : primaryUnit.a(), k);
        c.lineTo(l ? m - primaryUnit.a() : primaryUnit.a(), i ? j + g : j);

        d_2 secondaryUnit = n.a();
        if (secondaryUnit != null) {
            if (secondaryUnit.a() > primaryUnit.a()) {
                c.moveTo(l ? m - primaryUnit.a() : primaryUnit.a(), k);
                c.lineTo(l ? m - secondaryUnit.a() : secondaryUnit.a(), k);
            } else {
                c.moveTo(l ? m - secondaryUnit.a() : secondaryUnit.a(), k);
            }
            c.lineTo(l ? m - secondaryUnit.a() : secondaryUnit.a(), j * 2);

            float countTextY = k + j + j / 2f;
            if (i) {
                canvas.drawText(secondaryUnit.b(), l ? m : 0, countTextY, d);
            }
            canvas.drawText(secondaryUnit.b(), l ? m : 0, countTextY, a);
        }

        // The halo is drawn first and the line paint last, so the coloured bar sits on top of its
        // white outline.
        if (i) {
            d.setStrokeWidth(f);
            e.rewind();
            e.moveTo(l ? m : 0, k);
            e.lineTo(l ? m - g : g, k);
            e.moveTo(l ? m - primaryUnit.a() : primaryUnit.a(), j + g);
            e.lineTo(l ? m - primaryUnit.a() : primaryUnit.a(), j);
            if (secondaryUnit != null) {
                e.moveTo(l ? m - secondaryUnit.a() : secondaryUnit.a(), j * 2);
                e.lineTo(l ? m - secondaryUnit.a() : secondaryUnit.a(), j * 2 + g);
            }
            canvas.drawPath(e, d);

            canvas.drawPath(c, d);
        }
        canvas.drawPath(c, b);
    }

    /**
     * Total height. For j = 20 and h = 6, two units give 63. One unit gives k plus the stroke
     * width.
     */
    int b() {
        return (int) ((n.a() != null ? j * 3 + h / 2 : k + b.getStrokeWidth()));
    }

    /**
     * The longer bar plus one stroke width, so the end tick is not clipped.
     */
    int c() {
        int width = (int) (n.b() + b.getStrokeWidth());
        return width;
    }

    void d(int color) {
        a.setColor(color);
        b.setColor(color);
    }

    void e(boolean alignRight) {
        l = alignRight;
    }

    void f(boolean showHalo) {
        i = showHalo;
        l();
    }

    void g(e scaleUnits) {
        n = scaleUnits;
    }

    void h(float strokeWidth) {
        b.setStrokeWidth(strokeWidth);
        f = strokeWidth * 2;
        g = strokeWidth / 2f;
        l();
    }

    void i(Typeface typeface) {
        a.setTypeface(typeface);
        l();
    }

    void j(float textSize) {
        a.setTextSize(textSize);
        l();
    }

    void k(int barWidth) {
        m = barWidth;
    }
}
