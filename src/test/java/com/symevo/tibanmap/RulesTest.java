/*
 * Checks the app's parts apart from the map view: the layer list read from a JSON asset, and the
 * tile cache's zoom range, file naming and reuse. It also covers the online check, the JSON
 * loader's callback, the bookmark table's queries and upgrade, the boring report text and the
 * message dialog. Tests that need an activity start one with AppStart.launch. Tiles and JSON come
 * from a LocalServer that records each request path, so request counts tell cached reads from
 * fetched ones.
 */
package com.symevo.tibanmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.fragment.app.DialogFragment;

import app.asset.AssetReader;
import app.dialog.MessageDialog;
import app.json.JsonLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void layersAreReadFromTheAssetAndAMissingOneGivesNone() {
        Context context = RuntimeEnvironment.getApplication();
        // The bundled asset holds ten layers, and their fields are kept as strings. A missing
        // asset gives an empty list, and readAsset gives an empty string instead of throwing.
        List<LayerInfo> layers = LayerInfo.loadLayers(context, "mapData.json");
        assertEquals(10, layers.size());
        LayerInfo relief = layers.get(3);
        assertEquals("色別標高図", relief.getTitle());
        assertEquals("1", relief.getGroupIndex());
        assertEquals("5", relief.getMinZoom());
        assertEquals("15", relief.getMaxZoom());
        assertTrue(LayerInfo.loadLayers(context, "missing.json").isEmpty());
        assertTrue(AssetReader.readAsset(context, "mapData.json").startsWith("{\"layers\":[{\"menu_index\":\"0\""));
        assertEquals("", AssetReader.readAsset(context, "missing.json"));
    }

    @Test
    public void aBadLayerEntryEndsTheList() throws Exception {
        // Builds a throwaway APK zip holding assets/layers.json, whose middle entry lacks most
        // fields.
        File apk = File.createTempFile("layers", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/layers.json"));
            zip.write(("{\"layers\":[{\"menu_index\":\"0\",\"group_index\":\"0\",\"title\":\"A\",\"refHtml\":\"\","
                    + "\"maxZoom\":\"18\",\"minZoom\":\"2\",\"url\":\"u\"},{\"title\":\"B\"},{\"menu_index\":\"2\","
                    + "\"group_index\":\"0\",\"title\":\"C\",\"refHtml\":\"\",\"maxZoom\":\"18\",\"minZoom\":\"2\",\"url\":\"u\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The wrapper hands loadLayers these resources, so its asset read sees only the temporary
        // APK.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context app = RuntimeEnvironment.getApplication();
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        List<LayerInfo> layers = LayerInfo.loadLayers(context, "layers.json");
        // Reading stops at the broken entry, so the valid entry C after it is lost as well.
        assertEquals(1, layers.size());
        assertEquals("A", layers.get(0).getTitle());
    }

    /**
     * A layer limited to zoom levels 5 through 7.
     */
    private static LayerInfo layer(String url) {
        LayerInfo layer = new LayerInfo();
        layer.setUrl(url);
        layer.setMinZoom("5");
        layer.setMaxZoom("7");
        return layer;
    }

    @Test
    public void tileCacheKeepsTheZoomRangeFillsTheUrlAndNeverOverwrites() throws Exception {
        AppStart app = AppStart.launch();
        app.selectMenu(R.id.action_save_tile);
        File dir = app.activity.getExternalFilesDir(null);
        try (LocalServer server = new LocalServer().answer("/t/", new byte[]{1}).answer("/p/", new byte[]{2})) {
            CachedTileProvider png = new CachedTileProvider(layer(server.url("/t/{z}/{x}/{y}.png")));
            png.setActivity(app.activity);
            // Zooms 4 and 8 fall outside 5 to 7, so they give null and make no request.
            assertNull(png.getTile(10, 20, 4));
            assertNull(png.getTile(10, 20, 8));
            assertTrue(server.requests.isEmpty());
            // The URL's {z}, {x} and {y} are filled from zoom 5, x 10 and y 20.
            assertArrayEquals(new byte[]{1}, png.getTile(10, 20, 5).data);
            assertEquals(List.of("/t/5/10/20.png"), server.requests);
            String host = server.url("").substring(7).replace(".", "");
            assertTrue(new File(dir, host + "_t_5_10_20png.png").exists());

            CachedTileProvider jpg = new CachedTileProvider(layer(server.url("/p/{z}/{x}/{y}.jpg?v=1")));
            jpg.setActivity(app.activity);
            // The query stays in the name. A file written beforehand is served as it is, never
            // overwritten and never refetched.
            File cached = new File(dir, host + "_p_7_1_10jpg?v=1.jpg");
            Files.write(cached.toPath(), new byte[]{9});
            assertArrayEquals(new byte[]{9}, jpg.getTile(1, 10, 7).data);
            assertArrayEquals(new byte[]{9}, Files.readAllBytes(cached.toPath()));
            // Still only the earlier PNG request.
            assertEquals(1, server.requests.size());
            // Each read of a cached tile closes its file.
            int open = new File("/proc/self/fd").list().length;
            for (int i = 0; i < 100; i++) jpg.getTile(1, 10, 7);
            // Reading /proc/self/fd needs a Linux JVM; 100 reads must leave fewer than 50 extra
            // descriptors.
            assertTrue(new File("/proc/self/fd").list().length < open + 50);

            // Tiles whose x and y join into the same digits keep files of their own.
            png.getTile(4, 56, 5);
            // The names differ as "_t_5_4_56png" and "_t_5_45_6png", so the second tile is
            // fetched, not served from the first tile's file.
            png.getTile(45, 6, 5);
            assertTrue(server.requests.contains("/t/5/45/6.png"));
        }
    }

    @Test
    public void onlineMeansConnectedWifiOrMobile() {
        AppStart app = AppStart.launch();
        ConnectivityHelper helper = ConnectivityHelper.getInstance(app.activity);
        assertTrue(helper.isOnline());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, AppStart.network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        // A disconnected Wi-Fi makes the helper report offline, and a connected Ethernet does not
        // count as online.
        assertFalse(helper.isOnline());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET,
                AppStart.network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", true));
        assertFalse(helper.isOnline());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, AppStart.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
        assertTrue(helper.isOnline());
    }

    @Test
    public void jsonLoaderHandsOnlyGoodJsonToTheCallback() throws Exception {
        List<JSONObject> loaded = new ArrayList<>();
        // One good JSON with a newline inside it, one truncated, and a path with no answer.
        try (LocalServer server = new LocalServer().answer("/good", "{\"a\":\n1}").answer("/bad", "{\"a\":")) {
            new JsonLoader(loaded::add).loadJson(server.url("/bad"));
            new JsonLoader(loaded::add).loadJson(server.url("/missing"));
            // Waiting for both failed requests first makes sure they were made before the good
            // load starts.
            AppStart.idleUntil(() -> server.requests.size() == 2);
            new JsonLoader(loaded::add).loadJson(server.url("/good"));
            AppStart.idleUntil(() -> !loaded.isEmpty());
            // The pause and the idle let any late callback land before counting, so a failed load
            // that called back would show up.
            Thread.sleep(50);
            AppStart.idle();
        }
        assertEquals(1, loaded.size());
        assertEquals(1, loaded.get(0).getInt("a"));
    }

    @Test
    public void bookmarkTableFindsExactTextListsNewestFirstAndRefusesNulls() throws Exception {
        AppStart.launch();
        BookmarkDatabase db = BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The short sleeps give each insert a distinct time, which makes the newest-first order
        // fixed.
        db.insert(db.getDatabase(), SpotDialogsTest.bookmark("35.0", "139.0", "古い", "1.0", "a"));
        Thread.sleep(5);
        db.insert(db.getDatabase(), SpotDialogsTest.bookmark("35.0", "139.0", "同じ場所", "1.0", "b"));
        Thread.sleep(5);
        db.insert(db.getDatabase(), SpotDialogsTest.bookmark("36.5", "138.25", "新しい", "1.0", "c"));
        // A bookmark with a null memo is refused, so the table keeps three rows.
        db.insert(db.getDatabase(), SpotDialogsTest.bookmark("37.0", "140.0", "メモなし", "1.0", null));

        List<Bookmark> all = db.getAll(db.getDatabase());
        assertEquals(List.of("新しい", "同じ場所", "古い"), List.of(all.get(0).getName(), all.get(1).getName(), all.get(2).getName()));
        assertEquals(3, all.size());
        // Lookup matches the exact text, so "35" finds nothing where "35.0" was stored; of the two
        // rows at one place, the older one is returned.
        assertEquals("古い", db.find(db.getDatabase(), "35.0", "139.0").getName());
        assertNull(db.find(db.getDatabase(), "35", "139"));
        // Deleting by position removes both rows at 35.0, 139.0 whatever the name and memo.
        db.delete(db.getDatabase(), SpotDialogsTest.bookmark("35.0", "139.0", "", "1.0", ""));
        assertEquals(1, db.getAll(db.getDatabase()).size());
        // The key joins latitude and longitude without dots: "365" + "13825".
        assertEquals("36513825", SpotDialogsTest.bookmark("36.5", "138.25", "", "1.0", "").getKey());
    }

    @Test
    public void upgradeDropsAndRecreatesTheTables() {
        AppStart.launch();
        BookmarkDatabase db = BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insert(db.getDatabase(), SpotDialogsTest.bookmark("35.0", "139.0", "旧版", "1.0", "a"));
        SQLiteDatabase database = db.getDatabase();
        // After the upgrade the same database handle still works on the recreated, empty tables.
        db.onUpgrade(database, 1, 2);
        assertTrue(db.getAll(database).isEmpty());
        db.insert(db.getDatabase(), SpotDialogsTest.bookmark("35.0", "139.0", "新版", "1.0", "b"));
        assertEquals("新版", db.find(db.getDatabase(), "35.0", "139.0").getName());
    }

    @Test
    public void boringReportListsEveryFieldInOrder() {
        BoringInfo info = new BoringInfo();
        info.setBoringId("KJ-1");
        info.setOldBoringId("O-1");
        info.setSourceName("S");
        info.setProjectName("P");
        info.setSurveyName("V");
        info.setBoringName("N");
        info.setClientName("C");
        info.setSurveyorName("R");
        info.setLatitude("35.1");
        info.setLongitude("139.2");
        info.setBoringElevation("3.0");
        info.setTotalLength("20");
        info.setApprovalCode("A");
        // Each field follows a blank line. Latitude and longitude share a line with two spaces
        // between them, the never-set water level prints as "null", and the approval code has no
        // colon.
        assertEquals("\n\nボーリングID：KJ-1\n\n旧ボーリングID：O-1\n\nデータ提供元：S\n\n事業工事名：P\n\n調査名：V"
                + "\n\nボーリング名：N\n\n発注機関：C\n\n調査会社：R\n\n北緯35.1  東経139.2\n\n孔口標高（m）：3.0"
                + "\n\n総掘進長（m）：20\n\n孔内水位（m）：null\n\n検定番号A\n\n", info.buildReport());
    }

    @Test
    public void messageDialogFinishesTheActivityOnlyWhenAsked() {
        AppStart app = AppStart.launch();
        // The flag asks the dialog to finish the activity on OK. Recreating first checks that the
        // fragment survives and still finishes the new activity.
        MessageDialog.newInstance("続けますか", "確認", true).show(app.activity.getSupportFragmentManager(), "ask");
        app = app.recreate();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) app.fragment("ask")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(app.activity.isFinishing());
    }
}
