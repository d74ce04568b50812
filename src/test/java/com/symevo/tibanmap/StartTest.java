/*
 * Checks that the launcher only forwards to the map activity and finishes, and that on first start
 * the map opens on the layer named 色別標高図, shown as both the activity and the toolbar title.
 */
package com.symevo.tibanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMapWithEntryThreeOnFirstStart() {
        MapLaunchActivity launcher = Robolectric.buildActivity(MapLaunchActivity.class).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        AppStart app = AppStart.launch();
        assertEquals("色別標高図", app.activity.getTitle().toString());
        assertEquals("色別標高図", app.activity.getSupportActionBar().getTitle().toString());
    }
}
