package com.symevo.tibanmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does and follows it to the map screen. */
final class AppStart {
    final ActivityController<MapActivity> controller;
    final MapActivity activity;
    final GoogleMap map;

    private AppStart(ActivityController<MapActivity> controller, GoogleMap map) {
        this.controller = controller;
        this.activity = controller.get();
        this.map = map;
    }

    static AppStart launch() {
        MapLaunchActivity launcher = Robolectric.buildActivity(MapLaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, started).setup();
        GoogleMap[] map = new GoogleMap[1];
        controller.get().mapFragment.getMapAsync(m -> map[0] = m);
        idle();
        return new AppStart(controller, map[0]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads (tiles, downloads) whose answer the main looper then runs. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
