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
        b_2 model = new b_2(1f);
        assertNull(model.c(true));
        assertTrue(model.d(100));
        assertTrue(!model.d(100));
        // 156543.03 m per pixel at zoom 0 on the equator: 1222.99 m at zoom 7, so 100 px hold 122 km.
        model.a(7, 0);
        d_2 metric = model.c(true);
        assertEquals("100 km", metric.b());
        assertEquals(100000 / 1222.99, metric.a(), 0.01);
        assertEquals("50 mi", model.c(false).b());
        model.a(24, 0);
        assertEquals("50 cm", model.c(true).b());
        model.a(18, 60);
        assertEquals("20 m", model.c(true).b());
        model.a(20, 0);
        assertEquals("10 m", model.c(true).b());
        assertEquals("20 ft", model.c(false).b());
        model.a(15, 91);
        assertNull(model.c(true));
    }

    @Test
    public void barHeightGrowsWithASecondUnit() {
        a_2 drawer = new a_2(Color.BLACK, 20, 2, 1, true, false);
        drawer.g(new e(new d_2("1 km", 80), null));
        int one = drawer.b();
        assertEquals(82, drawer.c());
        drawer.g(new e(new d_2("1 km", 80), new d_2("1 mi", 90)));
        int two = drawer.b();
        assertTrue(two > one);
        assertEquals(92, drawer.c());
    }
}
