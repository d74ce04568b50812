/*
 * Checks MapScaleModel's step choice against known positions and Drawer's size for one and two
 * units, on Robolectric with native graphics so text is really measured.
 */
package com.github.pellenex.mapscaleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleRulesTest {

    @Test
    public void scaleTakesTheLargestRoundDistanceThatFits() {
        MapScaleModel model = new MapScaleModel(1f);
        assertNull(model.getScale(true));
        assertTrue(model.updateMaxWidth(100));
        // The same width a second time reports no change.
        assertTrue(!model.updateMaxWidth(100));
        // 156543.03 m per pixel at zoom 0 on the equator: 1222.99 m at zoom 7, so 100 px hold 122 km.
        model.setPosition(7, 0);
        Scale metric = model.getScale(true);
        assertEquals("100 km", metric.getText());
        assertEquals(100000 / 1222.99, metric.getLength(), 0.01);
        // In feet, 4012.4 per pixel: 528000 ft spans 131.6 px and is skipped, 264000 ft spans 65.8
        // px and reads 50 mi.
        assertEquals("50 mi", model.getScale(false).getText());
        model.setPosition(24, 0);
        // 0.0093 m per pixel at zoom 24: 1 m spans 107 px, so 0.5 m is taken.
        assertEquals("50 cm", model.getScale(true).getText());
        model.setPosition(18, 60);
        // Latitude 60 halves the distance per pixel to 0.30 m, so 100 px hold 29.9 m and 20 m is
        // the largest step that fits.
        assertEquals("20 m", model.getScale(true).getText());
        model.setPosition(20, 0);
        assertEquals("10 m", model.getScale(true).getText());
        assertEquals("20 ft", model.getScale(false).getText());
        model.setPosition(15, 91);
        assertNull(model.getScale(true));
    }

    @Test
    public void barHeightGrowsWithASecondUnit() {
        Drawer drawer = new Drawer(Color.BLACK, 20, 2, 1, true, false);
        drawer.setScales(new Scales(new Scale("1 km", 80), null));
        int one = drawer.getHeight();
        // An 80 px bar plus the 2 px stroke; 92 once the 90 px second unit is added.
        assertEquals(82, drawer.getWidth());
        drawer.setScales(new Scales(new Scale("1 km", 80), new Scale("1 mi", 90)));
        int two = drawer.getHeight();
        assertTrue(two > one);
        assertEquals(92, drawer.getWidth());
    }
}
