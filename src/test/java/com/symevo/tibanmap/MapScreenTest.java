/*
 * Robolectric tests that drive the map screen as a user would, through AppStart: the layer drawer,
 * toolbar menu, dialogs, search, and layers whose data a LocalServer serves. Each test launches
 * afresh, so state saved by one launch is checked by a second launch or by recreating the
 * activity, as a restored process would. Assertions read the map's markers, polygons, overlays and
 * camera directly.
 */
package com.symevo.tibanmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.github.pellenex.mapscaleview.MapScaleView;
import com.github.pellenex.mapscaleview.ScaleReader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Test
    public void mapScreenListsLayersAndKeepsLayerCameraAndScale() {
        AppStart app = AppStart.launch();
        Menu drawer = ((NavigationView) app.activity.findViewById(R.id.nav_view)).getMenu();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < drawer.size(); g++) groups.add(drawer.getItem(g).getTitle().toString());
        assertEquals(List.of("OpenStreetMap", "地理院地図", "防災地図", "道路防災", "地盤情報", "国土画像"), groups);
        Menu gsi = drawer.getItem(1).getSubMenu();
        // The second group's second item is 写真; the item after it is the layer checked at start.
        assertEquals("写真", gsi.getItem(1).getTitle().toString());
        assertFalse(gsi.getItem(1).isChecked());
        assertTrue(gsi.getItem(2).isChecked());
        CameraPosition camera = app.map.getCameraPosition();
        // A first launch opens on this target.
        assertEquals(new LatLng(35.681382, 139.766084), camera.target);
        MapScaleView scale = app.activity.findViewById(R.id.scaleView);
        // The scale shows a label as soon as the map is ready, with no camera move by the test.
        assertEquals("10 km", ScaleReader.text(scale));

        // Moving the camera alone updates the label; the test makes no call on the scale view.
        app.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.0, 141.3), 14));
        assertEquals("500 m", ScaleReader.text(scale));
        app.chooseLayer("写真");
        // Choosing a layer checks it and unchecks the one before, even across groups, as the
        // OpenStreetMap steps show.
        assertTrue(gsi.getItem(1).isChecked());
        assertFalse(gsi.getItem(2).isChecked());
        MenuItem osm = drawer.getItem(0).getSubMenu().getItem(0);
        app.chooseLayer("OpenStreetMap");
        assertTrue(osm.isChecked());
        app.chooseLayer("写真");
        assertFalse(osm.isChecked());
        assertTrue(gsi.getItem(1).isChecked());

        // A second launch restores the last layer, shown as the toolbar title, the camera target
        // and the checked drawer item.
        AppStart next = AppStart.launch();
        assertEquals("写真", next.activity.getSupportActionBar().getTitle().toString());
        assertEquals(new LatLng(43.0, 141.3), next.map.getCameraPosition().target);
        assertTrue(((NavigationView) next.activity.findViewById(R.id.nav_view)).getMenu()
                .getItem(1).getSubMenu().getItem(1).isChecked());
    }

    @Test
    public void imageTilesAreFetchedSavedAndReadBackOffline() throws Exception {
        AppStart app = AppStart.launch();
        // A few bytes served as the tile image; the test compares them unchanged.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        try (LocalServer server = new LocalServer().answer("/photo/", jpeg)) {
            // The layer's address is a template; the app fills in zoom, x and y per tile.
            app.setLayerUrl("写真", server.url("/photo/{z}/{x}/{y}.jpg"));
            // Saving is switched on before the layer is chosen, so the first tiles fetched are
            // written to files.
            app.selectMenu(R.id.action_save_tile);
            app.chooseLayer("写真");
            File dir = app.activity.getExternalFilesDir(null);
            String name = server.url("/photo/10/909/403.jpg").substring(7).replace(".", "").replace("/", "_") + ".jpg";
            File cached = new File(dir, name);
            // The download runs off the main thread, so the test waits for the file.
            AppStart.idleUntil(cached::exists);
            assertArrayEquals(jpeg, Files.readAllBytes(cached.toPath()));

            // Offline, the provider must read the tile from its file.
            AppStart.setOnline(false);
            TileProvider provider = app.map.getTileOverlays().get(0).getTileProvider();
            Tile tile = provider.getTile(909, 403, 10);
            assertArrayEquals(jpeg, tile.data);
            // A tile never saved gives null offline.
            assertNull(provider.getTile(0, 0, 1));
            // One request in all: the offline reads never reached the server.
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void meshLayerOutlinesFeaturesWithMeshCodes() throws Exception {
        AppStart app = AppStart.launch();
        // Two features: one with a mesh code and a rectangle, one with neither.
        String geoJson = "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[139.768,35.679]},"
                + "\"properties\":{\"mesh_code\":\"53394611\",\"rectangle_lb\":\"((139.7625,35.675),(139.775,35.68333))\"}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[139.70,35.69]},"
                + "\"properties\":{\"name\":\"no mesh\"}}]}";
        // Waits until the first outline reaches the map.
        app.chooseServedLayer("地盤メッシュ", "/mesh/", "/mesh/{z}/{x}/{y}.geojson", geoJson,
                () -> !app.map.getPolygons().isEmpty());
        // Each tile request loads the data again: every load outlines one of its two features.
        assertEquals(2 * app.map.getPolygons().size(), app.map.getMarkers().size());
        Polygon outline = app.map.getPolygons().get(0);
        assertEquals(Color.RED, outline.getStrokeColor());
        assertEquals(1.5f, outline.getStrokeWidth(), 0f);
        // The rectangle's pairs are longitude first: (139.7625,35.675) becomes LatLng(35.675,
        // 139.7625), and the four corners follow from the two pairs.
        assertTrue(outline.getPoints().containsAll(List.of(new LatLng(35.675, 139.7625),
                new LatLng(35.675, 139.775), new LatLng(35.68333, 139.775), new LatLng(35.68333, 139.7625))));
    }

    @Test
    public void boreholeLayerAddsAMarkerPerBorehole() throws Exception {
        AppStart app = AppStart.launch();
        // Coordinates arrive as strings inside data.values.
        String answer = "{\"data\":{\"values\":[{\"id\":\"B001\",\"latitude\":\"35.68\",\"longitude\":\"139.76\"},"
                + "{\"id\":\"B002\",\"latitude\":\"35.69\",\"longitude\":\"139.77\"}]}}";
        // The query template carries the tile; the prefix matches any query.
        app.chooseServedLayer("KuniJiban ボーリング", "/markers.php", "/markers.php?z={z}&x={x}&y={y}", answer,
                () -> app.map.getMarkers().size() == 2);
        // Markers are added in the answer's order.
        Marker first = app.map.getMarkers().get(0);
        assertEquals("B001", first.getTitle());
        // The snippet is fixed text; the answer has no such field.
        assertEquals("詳細情報", first.getSnippet());
        assertEquals(new LatLng(35.68, 139.76), first.getPosition());
        assertEquals("B002", app.map.getMarkers().get(1).getTitle());
    }

    @Test
    public void kmlFeatureWithLinkOpensItsPage() throws Exception {
        AppStart app = AppStart.launch();
        // Two placemarks: only the first has a link in its description.
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>富士山</name><description><![CDATA[<a href=\"http://127.0.0.1/fuji.html\">詳細</a>]]>"
                + "</description><Point><coordinates>138.7274,35.3606,0</coordinates></Point></Placemark>"
                + "<Placemark><name>無名</name><description>no link</description>"
                + "<Point><coordinates>139.0,35.0,0</coordinates></Point></Placemark></Document></kml>";
        app.chooseServedLayer("活火山", "/volcano.kml", "/volcano.kml", kml, () -> app.map.getMarkers().size() == 2);
        Marker linked = null;
        for (Marker marker : app.map.getMarkers()) {
            // Tapping the marker without a link must open nothing.
            if (marker.getPosition().latitude == 35.0) app.map.tap(marker);
            else linked = marker;
        }
        assertNull(app.fragment("VolcanoDetail"));
        app.map.tap(linked);
        // The linked marker opens a dialog with the link's address and the placemark's name.
        UrlDialogFragment page = (UrlDialogFragment) app.fragment("VolcanoDetail");
        assertEquals("http://127.0.0.1/fuji.html", page.url);
        assertEquals("富士山", page.title);

        // The layer keeps the map's marker taps; a marker outside it shows its info window.
        app.chooseLayer("写真");
        // The button adds a pin, taken as the last marker on the map.
        app.press(R.id.add_location);
        Marker pin = app.map.getMarkers().get(app.map.getMarkers().size() - 1);
        app.map.tap(pin);
        assertEquals(pin, app.map.getInfoWindowMarker());

        // The phone's process is restored with the page open: the dialog is made anew.
        page = (UrlDialogFragment) app.recreate().fragment("VolcanoDetail");
        assertEquals("http://127.0.0.1/fuji.html", page.url);
        assertEquals("富士山", page.title);
    }

    @Test
    public void backgroundDialogSavesOnOkAndChangesNothingOnCancel() {
        AppStart app = AppStart.launch();
        app.selectMenu(R.id.action_background);
        View view = ((DialogFragment) app.fragment("Background Map")).getView();
        // The normal map type is selected when the dialog first opens.
        assertTrue(((RadioButton) view.findViewById(R.id.map_normal)).isChecked());
        view.findViewById(R.id.map_satellite).performClick();
        ((SeekBar) view.findViewById(R.id.seekbar)).setProgress(30);
        // The label shows the slider's progress as a percentage.
        assertEquals("30%", ((TextView) view.findViewById(R.id.transparency_label)).getText().toString());
        // The phone turns with the dialog open, then its process is restored: the dialog is made
        // anew.
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange();
        app = app.recreate();
        view = ((DialogFragment) app.fragment("Background Map")).getView();
        // The recreated dialog still holds the satellite and 30 choices, and OK applies them.
        view.findViewById(R.id.background_OK).performClick();
        assertNull(app.fragment("Background Map"));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, app.map.getMapType());
        // A progress of 30 becomes a transparency of 0.3 on the first tile overlay.
        assertEquals(0.3f, app.map.getTileOverlays().get(0).getTransparency(), 1e-6f);

        app.selectMenu(R.id.action_background);
        view = ((DialogFragment) app.fragment("Background Map")).getView();
        // Reopened, the dialog starts from the saved values.
        assertTrue(((RadioButton) view.findViewById(R.id.map_satellite)).isChecked());
        assertEquals(30, ((SeekBar) view.findViewById(R.id.seekbar)).getProgress());
        view.findViewById(R.id.map_terrain).performClick();
        ((SeekBar) view.findViewById(R.id.seekbar)).setProgress(80);
        // Cancel drops the terrain and 80 choices.
        view.findViewById(R.id.background_Cancel).performClick();
        assertNull(app.fragment("Background Map"));
        // A later layer change still shows the values saved by OK, not the cancelled ones.
        app.chooseLayer("色別標高図");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, app.map.getMapType());
        assertEquals(0.3f, app.map.getTileOverlays().get(0).getTransparency(), 1e-6f);
    }

    @Test
    public void backgroundFollowsTheLayerGroup() {
        AppStart app = AppStart.launch();
        app.chooseLayer("OpenStreetMap");
        // OpenStreetMap hides the base map.
        assertEquals(GoogleMap.MAP_TYPE_NONE, app.map.getMapType());
        app.chooseLayer("写真");
        // 写真 shows no base map until a background is chosen.
        assertEquals(GoogleMap.MAP_TYPE_NONE, app.map.getMapType());
        app.activity.onBackgroundChanged(GoogleMap.MAP_TYPE_SATELLITE, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, app.map.getMapType());
        app.activity.onBackgroundChanged(GoogleMap.MAP_TYPE_TERRAIN, 0);
        // With 写真, a terrain background shows no base map; 治水地形分類図 then shows it.
        assertEquals(GoogleMap.MAP_TYPE_NONE, app.map.getMapType());
        app.chooseLayer("治水地形分類図");
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, app.map.getMapType());
        app.chooseLayer("OpenStreetMap");
        // OpenStreetMap keeps no base map whatever was chosen.
        assertEquals(GoogleMap.MAP_TYPE_NONE, app.map.getMapType());
    }

    @Test
    public void saveTilesTogglesAndTheLabelOffersTheOpposite() {
        AppStart app = AppStart.launch();
        Menu menu = ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu();
        app.selectMenu(R.id.action_save_tile);
        // The choice is stored in the activity's preferences.
        assertTrue(app.activity.getSharedPreferences(MapActivity.prefsName, 0).getBoolean(MapActivity.saveTileKey, false));
        // Called directly to refresh the titles, which a phone does before showing the menu.
        app.activity.onPrepareOptionsMenu(menu);
        assertEquals("タイルを保存しない", menu.findItem(R.id.action_save_tile).getTitle().toString());
        app.selectMenu(R.id.action_save_tile);
        app.activity.onPrepareOptionsMenu(menu);
        assertEquals("タイルを保存する", menu.findItem(R.id.action_save_tile).getTitle().toString());
    }

    @Test
    public void aboutShowsTheAboutTextAndOkClosesIt() {
        AppStart app = AppStart.launch();
        app.selectMenu(R.id.action_about);
        // The phone's process is restored with the dialog open: the dialog is made anew.
        app = app.recreate();
        // The recreated dialog is found by its tag and read through its AlertDialog.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) app.fragment("about")).getDialog();
        assertEquals(app.activity.getString(R.string.about_msg),
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        assertEquals("地盤マップ", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(app.fragment("about"));
        // OK closes the dialog only; the activity keeps running.
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void legendIsADialogWithoutAPageElseThePageOpens() {
        AppStart app = AppStart.launch();
        app.selectMenu(R.id.action_legend);
        // The layer chosen at start has a legend page, so the menu sends a view intent for it.
        Intent page = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://maps.gsi.go.jp/development/ichiran.html", page.getDataString());

        app.chooseLayer("OpenStreetMap");
        app.selectMenu(R.id.action_legend);
        // OpenStreetMap has no page, so a Legend dialog shows instead.
        View legend = ((DialogFragment) app.fragment("Legend")).getView();
        legend.findViewById(R.id.legend_ok).performClick();
        assertNull(app.fragment("Legend"));
    }

    @Test
    public void moreAppsOpensTheStorePage() {
        AppStart app = AppStart.launch();
        app.selectMenu(R.id.aobo_apps_more);
        // The menu item sends a view intent for the developer's store page.
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    /**
     * GeocoderAnswers stands in for Geocoder in this test, so search needs no service.
     */
    @Test
    @Config(shadows = GeocoderAnswers.class)
    public void searchMovesToTheFirstPlaceFoundAndIgnoresABlankQuery() {
        AppStart app = AppStart.launch();
        Address place = new Address(Locale.JAPAN);
        place.setAdminArea("東京都");
        place.setThoroughfare("丸の内");
        place.setSubThoroughfare("1丁目");
        place.setLatitude(35.6812);
        place.setLongitude(139.7671);
        GeocoderAnswers.addresses = Collections.singletonList(place);
        int markers = app.map.getMarkers().size();

        // Search intents arrive as new intents to the running activity.
        app.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "   "));
        // A blank query adds no marker.
        assertEquals(markers, app.map.getMarkers().size());

        app.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "東京駅"));
        CameraPosition camera = app.map.getCameraPosition();
        assertEquals(new LatLng(35.6812, 139.7671), camera.target);
        // The camera moves to the first address at zoom 15.
        assertEquals(15f, camera.zoom, 0f);
        // The new marker is appended after those already there.
        Marker found = app.map.getMarkers().get(markers);
        // The title joins admin area, thoroughfare and sub-thoroughfare with no spaces.
        assertEquals("東京都丸の内1丁目", found.getTitle());
    }
}
