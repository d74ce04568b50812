/*
 * Holds what one Drawer shows: primary is the metric scale and secondary the imperial one, either
 * possibly null; MapScaleView replaces the whole object on each update.
 */
package com.github.pellenex.mapscaleview;

class Scales {
    // primary scale
    private final Scale primary;
    // secondary scale
    private final Scale secondary;

    Scales(Scale primary, Scale secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    Scale getSecondary() {
        return secondary;
    }

    /**
     * Width of the longer bar; a missing unit counts as 0.
     */
    float getMaxLength() {
        return Math.max(primary != null ? primary.getLength() : 0, secondary != null ? secondary.getLength() : 0);
    }

    Scale getPrimary() {
        return primary;
    }
}
