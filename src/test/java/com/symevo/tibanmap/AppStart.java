/*
 * Test harness that starts the app through its launcher activity, follows the started intent to
 * MapActivity and waits for the map, then offers taps on the drawer, toolbar and buttons as a user
 * would. Each helper runs the main looper afterwards, so posted work finishes before the test
 * checks results. Network state and process-wide singletons are reset first, so every launch
 * starts alike.
 */
package com.symevo.tibanmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the launcher does and follows it to the map screen. */
final class AppStart {
    /**
     * Kept so tests can recreate the activity or change its configuration.
     */
    final ActivityController<MapActivity> controller;
    final MapActivity activity;
    final GoogleMap map;

    private AppStart(ActivityController<MapActivity> controller, GoogleMap map) {
        this.controller = controller;
        this.activity = controller.get();
        this.map = map;
    }

    static AppStart launch() {
        // The app's singletons and FileProvider's roots outlive a test in Robolectric's class
        // loader; a phone starts afresh.
        // The network helper is made here on the application's ConnectivityManager, whose networks
        // setOnline sets: each Robolectric context has a manager of its own.
        setStatic(BookmarkDatabase.class, null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        try {
            // Reached by reflection, with access checks turned off.
            java.lang.reflect.Constructor<ConnectivityHelper> helper = ConnectivityHelper.class.getDeclaredConstructor(Context.class);
            helper.setAccessible(true);
            setStatic(ConnectivityHelper.class, helper.newInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Online before the launcher runs, so the first start sees a network.
        setOnline(true);
        MapLaunchActivity launcher = Robolectric.buildActivity(MapLaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The launcher must have started MapActivity; that intent is then built into the real
        // activity.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the launcher sent, so any extras it carries reach
        // MapActivity.
        return withMap(Robolectric.buildActivity(MapActivity.class, started).setup());
    }

    /** Makes the activity anew from its saved state, as a phone does after the process is restored. */
    AppStart recreate() {
        return withMap(controller.recreate());
    }

    private static AppStart withMap(ActivityController<MapActivity> controller) {
        // A one-element array, since the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        controller.get().mapFragment.getMapAsync(m -> map[0] = m);
        // The looper is run before map[0] is read, so a posted callback has filled it.
        idle();
        return new AppStart(controller, map[0]);
    }

    /** A phone's Wi-Fi and mobile data, named as a phone names them; Robolectric's have no names. */
    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared first so no network from an earlier call remains.
        shadowOf(manager).clearAllNetworks();
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", online));
        // Mobile data is always disconnected, so online means Wi-Fi alone.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    static NetworkInfo network(int type, String name, boolean connected) {
        // No detailed state, subtype 0 and reported available; only the state follows connected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Chooses the layer with this title in the drawer, as a tap on it does. */
    void chooseLayer(String title) {
        android.view.Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Walks the drawer's groups and their submenus; the first matching title wins, and no
        // match fails the test.
        for (int g = 0; g < drawer.size(); g++) {
            android.view.Menu group = drawer.getItem(g).getSubMenu();
            for (int i = 0; i < group.size(); i++) {
                if (group.getItem(i).getTitle().toString().equals(title)) {
                    activity.onNavigationItemSelected(group.getItem(i));
                    return;
                }
            }
        }
        throw new AssertionError("no layer " + title);
    }

    /** Points the layer with this title at another address (a local server in the tests). */
    void setLayerUrl(String title, String url) {
        // Every entry with that title is changed; none matching changes nothing.
        for (LayerInfo layer : activity.menuEntries) {
            if (layer.getTitle().equals(title)) layer.setUrl(url);
        }
    }

    /** Chooses the layer with its data served by a local server under the prefix, until done holds. */
    void chooseServedLayer(String title, String prefix, String urlPath, String body, BooleanSupplier done)
            throws Exception {
        // The server stops when the block ends, once done holds or the wait gives up.
        try (LocalServer server = new LocalServer().answer(prefix, body)) {
            setLayerUrl(title, server.url(urlPath));
            chooseLayer(title);
            idleUntil(done);
        }
    }

    /** Selects an item of the toolbar's menu, as a tap on it does. */
    void selectMenu(int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        activity.onOptionsItemSelected(item);
        idle();
    }

    void press(int buttonId) {
        // Calls the activity's click handler directly with the button's view.
        activity.imageButtonClicked(activity.findViewById(buttonId));
        idle();
    }

    Fragment fragment(String tag) {
        // Runs the looper first, so a pending fragment transaction has been applied.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void idle() {
        // Runs every task queued on the main looper now, in order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads (tiles, downloads) whose answer the main looper then runs. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; it then returns without failing, leaving the
        // caller's assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void setStatic(Class<?> type, Object instance) {
        try {
            // Every class passed must keep its singleton in a static field named instance.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
