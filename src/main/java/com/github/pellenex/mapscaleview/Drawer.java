/*
 * Draws a map scale bar on a canvas from a Scales pair: the primary label on top, a horizontal bar
 * ending in an upward tick, and, for a second unit, a downward tick with its label below.
 * MapScaleView hands it the scales and its measured width, and asks for its size before it draws.
 * Text height and the bar's y are cached, so every setter touching text size, typeface, halo or
 * stroke recomputes them. Right alignment mirrors each x position from barWidth.
 */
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
public class Drawer {
    // text paint
    private final Paint textPaint = new Paint();
    // line paint
    private final Paint linePaint = new Paint();
    // scale line path
    private final Path linePath = new Path();
    // halo paint
    private final Paint haloPaint = new Paint();
    // halo path
    private final Path haloPath = new Path();

    // halo stroke width
    private float haloStrokeWidth = 2;
    // y of the horizontal line
    private float lineY;
    // tick offset
    private float tickOffset = 0.5f;
    // halo width
    private float haloWidth = 3;
    // text height
    private float textHeight;
    // bar width
    private int barWidth;
    // show halo
    private boolean showHalo = true;
    // align right
    private boolean alignRight;
    /**
     * Empty until setScales, so draw returns at once and getWidth gives only the stroke width.
     */
    private Scales scales = new Scales(null, null);

    /**
     * The haloWidth argument is stored doubled; MapScaleView passes the screen density here, so at
     * density 2 the text halo stroke is 4 px.
     */
    Drawer(int textAndLineColor, float textHeight, float lineWidth, float haloWidth, boolean showHalo, boolean alignRight) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(textAndLineColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textHeight);

        linePaint.setAntiAlias(true);
        linePaint.setColor(textAndLineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        // The halo copies the line paint and then switches to opaque white.
        haloPaint.set(linePaint);
        haloPaint.setARGB(255, 255, 255, 255);
        // A 3 px bar gets a 6 px white stroke beneath it, leaving 1.5 px of white on each side.
        haloStrokeWidth = lineWidth * 2;
        // Half the line width, so tick ends line up with the stroke edge.
        tickOffset = lineWidth / 2f;
        this.haloWidth = haloWidth * 2;

        this.showHalo = showHalo;
        this.alignRight = alignRight;

        // Runs last because it reads the text paint and the halo width set above.
        updateTextMetrics();
    }

    /**
     * Recomputes textHeight and lineY. It must rerun after any change to text size, typeface,
     * halo or stroke. With textHeight = 20, lineY = 30: the bar sits half a text height below the
     * top label's baseline.
     */
    private void updateTextMetrics() {
        // The halo paint takes the text's size and typeface so its outline traces the same glyphs.
        haloPaint.setTextSize(textPaint.getTextSize());
        haloPaint.setTypeface(textPaint.getTypeface());
        haloPaint.setStrokeWidth(haloWidth);

        Rect rect = new Rect();
        // Measured with the paint that draws the outermost text: the halo paint when the halo
        // shows.
        Paint paint = showHalo ? haloPaint : textPaint;
        // Measured over all digits and unit letters, so the height stays the same whatever the
        // label shows.
        paint.getTextBounds("1234567890kmift", 0, 15, rect);
        textHeight = rect.height();
        lineY = textHeight + textHeight / 2;
    }

    void draw(Canvas canvas) {
        // MapScaleModel gives no metric scale before a valid position, so nothing is drawn until
        // then.
        Scale primaryUnit = scales.getPrimary();
        if (primaryUnit == null) {
            return;
        }
        // Right alignment with zero bar width would put x offsets at or below zero. Alignment
        // falls back to left, and stays left until setAlignRight sets it again.
        if (alignRight && barWidth == 0) {
            alignRight = false;
        }
        haloPaint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        textPaint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);

        if (showHalo) {
            // Reset on every call because the path halo below leaves haloStrokeWidth on this paint
            // from the previous draw.
            haloPaint.setStrokeWidth(haloWidth);
            canvas.drawText(primaryUnit.getText(), alignRight ? barWidth : 0, textHeight, haloPaint);
        }
        canvas.drawText(primaryUnit.getText(), alignRight ? barWidth : 0, textHeight, textPaint);

        linePath.rewind();
        // When aligned right, every x offset is mirrored from barWidth.
        linePath.moveTo(alignRight ? barWidth - tickOffset : tickOffset, lineY);
        // With a 2 px stroke and an 80 px primary bar, left aligned, the line runs from x = 1 to
        // 80 at lineY, then turns up to the tick.
        linePath.lineTo(alignRight ? barWidth - primaryUnit.getLength() : primaryUnit.getLength(), lineY);
        // With the halo on, the tick stops tickOffset short of textHeight; a white stub drawn
        // later fills that gap.
        linePath.lineTo(alignRight ? barWidth - primaryUnit.getLength() : primaryUnit.getLength(), showHalo ? textHeight + tickOffset : textHeight);

        Scale secondaryUnit = scales.getSecondary();
        if (secondaryUnit != null) {
            // The bar extends to the longer unit: primary 80 and secondary 90 add a segment from
            // 80 to 90, while a 60 px secondary only starts its tick on the existing bar.
            if (secondaryUnit.getLength() > primaryUnit.getLength()) {
                linePath.moveTo(alignRight ? barWidth - primaryUnit.getLength() : primaryUnit.getLength(), lineY);
                linePath.lineTo(alignRight ? barWidth - secondaryUnit.getLength() : secondaryUnit.getLength(), lineY);
            } else {
                linePath.moveTo(alignRight ? barWidth - secondaryUnit.getLength() : secondaryUnit.getLength(), lineY);
            }
            // The secondary tick runs down from the bar to twice the text height: y 30 to 40 for
            // textHeight = 20.
            linePath.lineTo(alignRight ? barWidth - secondaryUnit.getLength() : secondaryUnit.getLength(), textHeight * 2);

            // Three text heights in all: 60 for textHeight = 20, below the secondary tick's end at
            // 40.
            float countTextY = lineY + textHeight + textHeight / 2f;
            if (showHalo) {
                canvas.drawText(secondaryUnit.getText(), alignRight ? barWidth : 0, countTextY, haloPaint);
            }
            canvas.drawText(secondaryUnit.getText(), alignRight ? barWidth : 0, countTextY, textPaint);
        }

        // The halo is drawn first and the line paint last, so the coloured bar sits on top of its
        // white outline.
        if (showHalo) {
            // The outline paths use the wider path stroke, not the text halo width set above.
            haloPaint.setStrokeWidth(haloStrokeWidth);
            haloPath.rewind();
            // White stubs: from the edge to where the bar starts, over the gap left above the
            // primary tick, and tickOffset past the secondary tick's end.
            haloPath.moveTo(alignRight ? barWidth : 0, lineY);
            haloPath.lineTo(alignRight ? barWidth - tickOffset : tickOffset, lineY);
            haloPath.moveTo(alignRight ? barWidth - primaryUnit.getLength() : primaryUnit.getLength(), textHeight + tickOffset);
            haloPath.lineTo(alignRight ? barWidth - primaryUnit.getLength() : primaryUnit.getLength(), textHeight);
            if (secondaryUnit != null) {
                haloPath.moveTo(alignRight ? barWidth - secondaryUnit.getLength() : secondaryUnit.getLength(), textHeight * 2);
                haloPath.lineTo(alignRight ? barWidth - secondaryUnit.getLength() : secondaryUnit.getLength(), textHeight * 2 + tickOffset);
            }
            canvas.drawPath(haloPath, haloPaint);

            canvas.drawPath(linePath, haloPaint);
        }
        canvas.drawPath(linePath, linePaint);
    }

    /**
     * Total height. For textHeight = 20 and haloWidth = 6, two units give 63. One unit gives lineY
     * plus the stroke width.
     */
    int getHeight() {
        // One unit with textHeight = 20 and a 2 px stroke gives 30 + 2 = 32; the cast drops any
        // fraction.
        return (int) (scales.getSecondary() != null ? textHeight * 3 + haloWidth / 2 : lineY + linePaint.getStrokeWidth());
    }

    /**
     * The longer bar plus one stroke width, so the end tick is not clipped.
     */
    int getWidth() {
        return (int) (scales.getMaxLength() + linePaint.getStrokeWidth());
    }

    void setColor(int color) {
        // The halo stays opaque white; colour plays no part in the metrics, so nothing is
        // recomputed.
        textPaint.setColor(color);
        linePaint.setColor(color);
    }

    void setAlignRight(boolean alignRight) {
        // Also re-enables right alignment after draw fell back to left for a zero barWidth.
        this.alignRight = alignRight;
    }

    void setShowHalo(boolean showHalo) {
        this.showHalo = showHalo;
        // Recomputed because the measuring paint switches between the halo and the text paint.
        updateTextMetrics();
    }

    void setScales(Scales scaleUnits) {
        // Held as given; MapScaleView passes a new Scales on every update.
        scales = scaleUnits;
    }

    void setStrokeWidth(float strokeWidth) {
        linePaint.setStrokeWidth(strokeWidth);
        haloStrokeWidth = strokeWidth * 2;
        // Keeps the halo stroke and tick offset in step with the line width, as the constructor
        // does.
        tickOffset = strokeWidth / 2f;
        updateTextMetrics();
    }

    void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        updateTextMetrics();
    }

    void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        updateTextMetrics();
    }

    void setBarWidth(int barWidth) {
        // MapScaleView passes its measured width here; right alignment mirrors x positions from
        // it.
        this.barWidth = barWidth;
    }
}
