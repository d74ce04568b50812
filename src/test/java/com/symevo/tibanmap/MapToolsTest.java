/*
 * Drives the map activity under Robolectric through its buttons, menu and location callbacks, then
 * reads the results back from the map object and the shadows. It checks the markers with
 * mesh-code, distance or area snippets, the polylines, circles and polygons those modes draw, the
 * share and viewer intents, and the follow-mode track. Each test starts a fresh activity with
 * AppStart.launch, whose first pin lands on TOKYO. Before each press of add_location it moves the
 * camera with moveTo, since the expected pins always sit at the camera centre. lastMarker relies
 * on markers coming back in the order they were added, and fix relies on the main looper clock
 * being advanced between fixes.
 */
package com.symevo.tibanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapToolsTest {
    /**
     * The centre a launched map starts at. Its six-decimal form also fixes the expected pin title
     * "35.681382, 139.766084".
     */
    private static final LatLng TOKYO = new LatLng(35.681382, 139.766084);

    /**
     * Moves the camera without animation, so the new centre is already in place when the next
     * press reads it.
     */
    private static void moveTo(AppStart app, LatLng target) {
        app.map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
    }

    /**
     * Takes the newest marker, relying on getMarkers keeping insertion order; it throws
     * IndexOutOfBoundsException when no marker exists yet.
     */
    private static Marker lastMarker(AppStart app) {
        List<Marker> markers = app.map.getMarkers();
        return markers.get(markers.size() - 1);
    }

    @Test
    public void pinShowsItsMeshCodeAtTheCentre() {
        AppStart app = AppStart.launch();
        // The delete button stays hidden until a pin exists, so both sides of that switch are
        // checked.
        assertEquals(View.GONE, app.activity.findViewById(R.id.delete_pin).getVisibility());
        app.press(R.id.add_location);
        Marker pin = lastMarker(app);
        assertEquals(TOKYO, pin.getPosition());
        assertEquals("35.681382, 139.766084", pin.getTitle());
        // Follows the standard grid-square code: 35.681382 × 1.5 = 53.5 gives 53, and 139.766084 −
        // 100 = 39, so the first group is 5339; the remainders give the finer groups.
        assertEquals("MeshCode:5339-4611-3-4", pin.getSnippet());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.delete_pin).getVisibility());
    }

    @Test
    public void meshCodesFollowTheGridSquares() {
        AppStart app = AppStart.launch();
        // A point far from the start lands in another first-level square, so the code is not tied
        // to the launch centre.
        moveTo(app, new LatLng(43.068625, 141.350801));
        app.press(R.id.add_location);
        assertEquals("MeshCode:6441-4288-1-1", lastMarker(app).getSnippet());
        moveTo(app, new LatLng(34.702485, 135.495951));
        app.press(R.id.add_location);
        assertEquals("MeshCode:5235-0349-2-3", lastMarker(app).getSnippet());
    }

    @Test
    public void distanceModeGivesSegmentsAndTotalAlongABlueLine() {
        AppStart app = AppStart.launch();
        app.press(R.id.linear_pin);
        assertEquals(app.activity.getString(R.string.start_distance), ShadowToast.getTextOfLatestToast());
        LatLng second = new LatLng(35.690382, 139.766084);
        LatLng third = new LatLng(35.690382, 139.776084);
        app.press(R.id.add_location);
        // The first pin of a run has no previous point, so both its segment and its total are
        // zero.
        assertEquals("Distance:0.0m, total:0.000km", lastMarker(app).getSnippet());
        moveTo(app, second);
        app.press(R.id.add_location);
        // The segment is measured from the previous pin, here about 0.009° of latitude, roughly 1
        // km. The expected text is formatted from the same doubles, so rounding matches exactly.
        double first = SphericalUtil.computeDistanceBetween(second, TOKYO);
        assertEquals(String.format("Distance:%.1fm, total:%.3fkm", first, first / 1e3), lastMarker(app).getSnippet());
        moveTo(app, third);
        app.press(R.id.add_location);
        double next = SphericalUtil.computeDistanceBetween(third, second);
        // The total accumulates across segments instead of being measured from the first pin.
        assertEquals(String.format("Distance:%.1fm, total:%.3fkm", next, (first + next) / 1e3), lastMarker(app).getSnippet());

        // All pins of one run share a single blue polyline whose points grow, not one line per
        // segment.
        assertEquals(1, app.map.getPolylines().size());
        Polyline line = app.map.getPolylines().get(0);
        assertEquals(Color.BLUE, line.getColor());
        assertEquals(List.of(TOKYO, second, third), line.getPoints());
    }

    @Test
    public void areaModeGivesACircleThenAPolygon() {
        AppStart app = AppStart.launch();
        app.press(R.id.square_pin);
        assertEquals(app.activity.getString(R.string.start_square), ShadowToast.getTextOfLatestToast());
        LatLng second = new LatLng(35.690382, 139.766084);
        LatLng third = new LatLng(35.690382, 139.776084);
        app.press(R.id.add_location);
        assertEquals("Area:0.0m", lastMarker(app).getSnippet());
        moveTo(app, second);
        app.press(R.id.add_location);
        // With two points the radius is the distance between them. A radius near 1000 m gives
        // about 3.14 million m², shown as roughly 3.1 km².
        double radius = SphericalUtil.computeDistanceBetween(second, TOKYO);
        assertEquals(1, app.map.getCircles().size());
        assertEquals(radius, app.map.getCircles().get(0).getRadius(), 1e-9);
        assertEquals(String.format("Area:%.1fm², %.1fkm²", Math.PI * radius * radius, Math.PI * radius * radius / 1e6),
                lastMarker(app).getSnippet());
        moveTo(app, third);
        app.press(R.id.add_location);
        double area = SphericalUtil.computeArea(List.of(TOKYO, second, third));
        assertEquals(String.format("Area:%.1fm², %.1fkm²", area, area / 1e6), lastMarker(app).getSnippet());
        // The third point replaces the circle with a polygon through all three pins.
        assertTrue(app.map.getCircles().isEmpty());
        assertEquals(List.of(TOKYO, second, third), app.map.getPolygons().get(0).getPoints());
    }

    @Test
    public void deletePinsRemovesEverythingAndEndsTheModes() {
        AppStart app = AppStart.launch();
        app.press(R.id.linear_pin);
        app.press(R.id.add_location);
        moveTo(app, new LatLng(35.69, 139.77));
        app.press(R.id.add_location);
        // Delete clears markers and lines and also leaves the mode, as the mesh-code snippet on
        // the pin added at the end shows.
        app.press(R.id.delete_pin);
        assertTrue(app.map.getMarkers().isEmpty());
        assertTrue(app.map.getPolylines().isEmpty());
        app.press(R.id.square_pin);
        for (LatLng point : List.of(TOKYO, new LatLng(35.69, 139.77), new LatLng(35.7, 139.75))) {
            moveTo(app, point);
            app.press(R.id.add_location);
        }
        app.press(R.id.delete_pin);
        assertTrue(app.map.getMarkers().isEmpty());
        assertTrue(app.map.getPolygons().isEmpty());
        assertEquals(View.GONE, app.activity.findViewById(R.id.delete_pin).getVisibility());
        app.press(R.id.add_location);
        assertTrue(lastMarker(app).getSnippet().startsWith("MeshCode:"));
    }

    /**
     * Runs under a locale whose default number format uses a decimal comma. The expected links
     * still use dots, so the coordinates must not be written with the default locale.
     */
    @Test
    @Config(qualifiers = "de") // a locale that writes a decimal comma
    public void shareSendsTheGsiOrOpenStreetMapLinkOfTheCentre() {
        AppStart app = AppStart.launch();
        app.press(R.id.share_url);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The default layer shares a GSI link with ll=lat,lon and the zoom.
        assertEquals("http://maps.gsi.go.jp/?ll=35.681382,139.766084&z=15", send.getStringExtra(Intent.EXTRA_TEXT));

        // The link format follows the chosen layer; OpenStreetMap puts zoom, latitude and
        // longitude in the fragment.
        app.chooseLayer("OpenStreetMap");
        app.press(R.id.share_url);
        send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.openstreetmap.org/#map=15/35.681382/139.766084", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A GPS fix some seconds after the last, as the request's 10 s interval lets them through. */
    private static Location fix(double latitude, double longitude) {
        // idleFor also advances SystemClock, so each fix gets a later elapsed-realtime stamp than
        // the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock and the elapsed-realtime times are stamped, so the fix carries
        // current values on both clocks.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void followingDrawsTheTrackAndStoppingReturnsToTheSavedView() {
        // Permission is granted before launch, so the activity turns on my-location at once
        // without the request flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppStart app = AppStart.launch();
        assertTrue(app.map.isMyLocationEnabled());
        LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        ImageView button = app.activity.findViewById(R.id.location_focus);

        app.press(R.id.location_focus);
        // The button's drawable changes with the follow state. The ids are compared raw, so they
        // track the generated R values and shift when drawables are added or renamed.
        assertEquals(0x7f070087, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Following keeps the screen on, and stopping clears the flag.
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(locations).simulateLocation(fix(35.70, 139.70));
        AppStart.idle();
        shadowOf(locations).simulateLocation(fix(35.71, 139.71));
        AppStart.idle();
        // Each fix is appended to the track polyline, and the camera moves to the latest fix.
        assertEquals(List.of(new LatLng(35.70, 139.70), new LatLng(35.71, 139.71)), app.map.getPolylines().get(0).getPoints());
        assertEquals(new LatLng(35.71, 139.71), app.map.getCameraPosition().target);

        app.press(R.id.location_focus);
        assertEquals(0x7f07008b, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        moveTo(app, TOKYO);
        shadowOf(locations).simulateLocation(fix(35.72, 139.72));
        AppStart.idle();
        // After stopping, fixes no longer move the camera and the update listener is gone.
        assertEquals(TOKYO, app.map.getCameraPosition().target);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationPermissionIsAskedForAndGrantingStartsUpdates() {
        AppStart app = AppStart.launch();
        // Without the permission, launch asks for it with request code 100. The test answers that
        // request itself.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertFalse(app.map.isMyLocationEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both the shadow's permission state and the result array say granted, so the outcome is
        // the same whichever one the activity consults.
        app.activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppStart.idle();
        assertTrue(app.map.isMyLocationEnabled());
        LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener, so granting does not register updates twice.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void screenshotAsksForStorageAndOpensTheSavedJpeg() {
        AppStart app = AppStart.launch();
        app.press(R.id.make_image);
        // One press both asks for storage permission and, as the file check shows, writes a
        // non-empty JPEG to the external storage root.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        File[] shots = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        Intent viewer = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        // The viewer gets a content URI from the app's own provider under /screenshots, with read
        // permission granted to it.
        assertEquals("/screenshots/" + shots[0].getName(), viewer.getData().getPath());
        assertEquals("com.symevo.tibanmap.provider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void markerTapsShowHideAndMoveTheInfoWindow() {
        AppStart app = AppStart.launch();
        app.press(R.id.add_location);
        Marker first = lastMarker(app);
        moveTo(app, new LatLng(35.69, 139.77));
        app.press(R.id.add_location);
        Marker second = lastMarker(app);

        // A tap shows the window, a second tap hides it, and tapping another marker moves it
        // there.
        app.map.tap(first);
        assertTrue(first.isInfoWindowShown());
        // The info window is a LinearLayout whose first two children show the title and then the
        // snippet.
        LinearLayout window = (LinearLayout) app.map.getInfoWindowView();
        assertEquals(first.getTitle(), ((TextView) window.getChildAt(0)).getText().toString());
        assertEquals(first.getSnippet(), ((TextView) window.getChildAt(1)).getText().toString());
        app.map.tap(first);
        assertFalse(first.isInfoWindowShown());
        app.map.tap(first);
        app.map.tap(second);
        assertFalse(first.isInfoWindowShown());
        assertTrue(second.isInfoWindowShown());
    }

    @Test
    public void unknownLayerTitleKeepsTheCurrentLayer() {
        AppStart app = AppStart.launch();
        LayerInfo current = app.activity.currentMenu;
        // A title that matches no layer leaves currentMenu as it was.
        app.activity.onNavigationItemSelected(new RoboMenuItem().setTitle("no such layer"));
        assertEquals(current, app.activity.currentMenu);
    }

    @Test
    public void layerDataOfAnotherMenuIndexIsDropped() throws Exception {
        AppStart app = AppStart.launch();
        try (LocalServer server = new LocalServer().answer("/data", "{}")) {
            // Only one of these two requests may reach the server: the one whose menu index
            // differs from the current layer's is dropped.
            app.activity.onLayerChosen(server.url("/data?other"), 12, 9);
            app.activity.onLayerChosen(server.url("/data?current"), 12, 3);
            AppStart.idleUntil(() -> server.requests.size() > 0);
            // The pause gives a stray second request time to arrive before the count is taken.
            Thread.sleep(100);
            assertEquals(1, server.requests.size());
        }
        assertNotEquals(null, app.activity.currentMenu);
    }
}
