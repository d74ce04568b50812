/*
 * Robolectric tests for the map's dialogs: the borehole record from the KuniJiban layer, the spot
 * details opened from a dropped pin, its route, Street View and photo buttons, and the bookmark
 * list. Each test starts the app through AppStart. It then drives the screen with presses,
 * info-window clicks and faked camera, gallery or permission answers, and checks the dialog views,
 * the started intents, the photo files and the bookmark database. Some state is global and is set
 * and reset here: the geocoder's address list, the http.proxyPort system property and
 * Build.VERSION.SDK_INT. The last two are put back in finally blocks so a failing assert cannot
 * leak them into later tests.
 */
package com.symevo.tibanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import aobo.comm.WebDisplayActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Geocoder lookups are answered by GeocoderAnswers, whose static address list a test sets before
 * it opens a spot dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswers.class)
public class SpotDialogsTest {
    /**
     * The digits of the pin's coordinates 35.681382 and 139.766084 with the dots dropped; the
     * asserts below expect photo files named KEY, then an index from 0, then .jpg.
     */
    private static final String KEY = "35681382139766084";

    /**
     * A full borehole response. The first test checks that a url flag of 0 hides its button and
     * that 1 or 2 shows it.
     */
    static final String RECORD = "{\"data\":{\"values\":{\"code\":\"KJ-0001\",\"source_code\":\"OLD-1\","
            + "\"source_name\":\"国交省\",\"project_name\":\"道路改良\",\"survey_name\":\"地質調査\",\"boring_name\":\"No.1\","
            + "\"client_name\":\"関東地方整備局\",\"surveyer_name\":\"調査会社\",\"latitude\":\"35.68\",\"longitude\":\"139.76\","
            + "\"boring_elevation\":\"3.2\",\"boring_length\":\"30\",\"boring_waterlevel\":\"1.5\",\"approval_code\":\"A-1\","
            + "\"boring_xml_url\":0,\"boring_view_url\":1,\"soiltest_xml_url\":0,\"soiltest_view_url\":2}}}";

    /**
     * Presses the add-location action and takes the newest marker; the spot tests expect it at
     * 35.681382,139.766084.
     */
    private static Marker pin(AppStart app) {
        app.press(R.id.add_location);
        return app.map.getMarkers().get(app.map.getMarkers().size() - 1);
    }

    /**
     * Opens the spot dialog through the marker's info window; the cast fails if the fragment
     * tagged Detail is of another type.
     */
    private static HeightDialogFragment details(AppStart app, Marker marker) {
        app.activity.onInfoWindowClick(marker);
        return (HeightDialogFragment) app.fragment("Detail");
    }

    /**
     * All fields are strings, as the database stores them; a name may carry photo file names after
     * a colon.
     */
    static Bookmark bookmark(String lat, String lng, String name, String altitude, String memo) {
        Bookmark bookmark = new Bookmark();
        bookmark.setLat(lat);
        bookmark.setLng(lng);
        bookmark.setName(name);
        bookmark.setAltitude(altitude);
        bookmark.setMemo(memo);
        return bookmark;
    }

    /**
     * Writes straight to the database without going through any dialog, so a dialog opened
     * afterwards must read the row back itself.
     */
    private static void store(AppStart app, Bookmark bookmark) {
        BookmarkDatabase db = BookmarkDatabase.getInstance(app.activity);
        db.insert(db.getDatabase(), bookmark);
    }

    @Test
    public void boreholeRecordShowsItsReportAndOpensItsDocuments() throws Exception {
        AppStart app = AppStart.launch();
        app.chooseLayer("KuniJiban ボーリング");
        // The layer's list gives the marker the id B001, which differs from the record's code
        // KJ-0001.
        app.activity.onJsonLoaded(new JSONObject("{\"data\":{\"values\":[{\"id\":\"B001\",\"latitude\":\"35.68\",\"longitude\":\"139.76\"}]}}"));
        app.activity.onInfoWindowClick(app.map.getMarkers().get(0));
        app.fragment("KuniJiban");
        // The phone's process is restored with the record open: the dialog is made anew.
        app = app.recreate();
        JibanDialogFragment record = (JibanDialogFragment) app.fragment("KuniJiban");
        assertEquals("データを取得中です", record.statusText.getText().toString());
        // A response with only a code keeps the waiting text, so the report needs the full set of
        // values.
        record.onJsonLoaded(new JSONObject("{\"data\":{\"values\":{\"code\":\"KJ-0001\"}}}"));
        assertEquals("データを取得中です", record.statusText.getText().toString());

        record.onJsonLoaded(new JSONObject(RECORD));
        String report = record.statusText.getText().toString();
        // Each label and value pair is preceded by a blank line, the first one included.
        assertTrue(report.startsWith("\n\nボーリングID：KJ-0001\n\n旧ボーリングID：OLD-1"));
        assertTrue(report.contains("\n\n孔内水位（m）：1.5"));
        assertEquals(View.GONE, record.drawingXmlButton.getVisibility());
        assertEquals(View.VISIBLE, record.drawingViewButton.getVisibility());
        assertEquals(View.GONE, record.testDataXmlButton.getVisibility());
        assertEquals(View.VISIBLE, record.testDataViewButton.getVisibility());

        record.drawingViewButton.performClick();
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WebDisplayActivity.class.getName(), open.getComponent().getClassName());
        // The page is titled with the record's code, but the loaded URL below carries the list id
        // B001, so the dialog must keep that id across the recreation.
        assertEquals("KJ-0001", open.getStringExtra("TargetView_title"));
        WebDisplayActivity page = Robolectric.buildActivity(WebDisplayActivity.class, open).setup().get();
        assertEquals("KJ-0001", page.getTitle().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.kunijiban.pwri.go.jp/viewer/refer/?data=boring&type=view&id=B001",
                shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The position is written with dots under a German locale too, so the coordinates must not
     * follow the locale's number format.
     */
    @Test
    @Config(qualifiers = "de") // a locale that writes a decimal comma
    public void spotDetailsShowElevationAndAddressOrTheStoredBookmark() throws Exception {
        AppStart app = AppStart.launch();
        Address address = new Address(Locale.JAPAN);
        address.setPostalCode("100-0005");
        address.setAdminArea("東京都");
        address.setLocality("千代田区");
        address.setThoroughfare("丸の内");
        address.setSubThoroughfare("1丁目");
        GeocoderAnswers.addresses = List.of(address);
        Marker pin = pin(app);
        HeightDialogFragment spot;
        try (LocalServer gsi = new LocalServer()) {
            // The elevation service is asked through this server as the proxy.
            System.setProperty("http.proxyPort", gsi.url("").substring("http://127.0.0.1:".length()));
            spot = details(app, pin);
            AppStart.idleUntil(() -> !gsi.requests.isEmpty());
            // Longitude comes before latitude in the query, each given to six decimals.
            assertEquals("http://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?lon=139.766084&lat=35.681382&outtype=JSON",
                    gsi.requests.get(0));
        } finally {
            // Put back even when an assert fails, so later tests don't send requests to this
            // closed server.
            System.setProperty("http.proxyPort", "9");
        }
        // The address is the postal code after a postal mark, a space, then the area, locality,
        // thoroughfare and sub-thoroughfare joined without spaces.
        assertEquals("〒100-0005 東京都千代田区丸の内1丁目", spot.spotNameView.getText().toString());
        spot.onJsonLoaded(new JSONObject("{\"elevation\":3.4,\"hsrc\":\"5m（レーザ）\"}"));
        assertEquals("位置：35.681382,139.766084\n\n標高：3.4（hsrc: 5m（レーザ））", spot.heightInfo.getText().toString());
        // Without hsrc, the elevation counts as not obtained even though a value is present.
        spot.onJsonLoaded(new JSONObject("{\"elevation\":3.4}"));
        assertEquals("位置：35.681382,139.766084\n\n標高：取得できませんでした", spot.heightInfo.getText().toString());
        // A null response leaves only the position line and its two line breaks.
        spot.onJsonLoaded(null);
        assertEquals("位置：35.681382,139.766084\n\n", spot.heightInfo.getText().toString());
        spot.dismiss();

        // The stored bookmark has the pin's exact coordinate strings, so reopening the dialog
        // shows the stored altitude, the name before the colon and the memo.
        store(app, bookmark("35.681382", "139.766084", "東京駅:" + KEY + "0.jpg", "3.4", "待ち合わせ"));
        spot = details(app, pin);
        assertEquals("位置：35.681382,139.766084\n\n標高：3.4", spot.heightInfo.getText().toString());
        assertEquals("東京駅", spot.spotNameView.getText().toString());
        assertEquals("待ち合わせ", spot.memoEdit.getText().toString());

        // The phone's process is restored with the dialog open: the dialog is made anew.
        spot = (HeightDialogFragment) app.recreate().fragment("Detail");
        // The recreated dialog still shows the bookmark's name, not a fresh geocoder address.
        assertEquals("東京駅", spot.spotNameView.getText().toString());
    }

    @Test
    public void routesAndStreetViewOpenTheirPages() {
        AppStart app = AppStart.launch();
        HeightDialogFragment spot = details(app, pin(app));
        // The root view reaches every button of the dialog's layout from one lookup.
        View view = spot.getDialog().findViewById(R.id.route_to_here).getRootView();
        view.findViewById(R.id.route_to_here).performClick();
        // With no current location known, only the destination (or below, only the start) is set.
        assertEquals("http://maps.google.com/maps?daddr=35.681382,139.766084",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.route_from_here).performClick();
        assertEquals("http://maps.google.com/maps?saddr=35.681382,139.766084",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        // Once a current location is known, both ends are given: the current location as start for
        // route to here, and as destination for route from here.
        spot.setCurrentLocation(new LatLng(35.0, 139.0));
        view.findViewById(R.id.route_to_here).performClick();
        assertEquals("http://maps.google.com/maps?saddr=35.0,139.0&daddr=35.681382,139.766084",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.route_from_here).performClick();
        assertEquals("http://maps.google.com/maps?saddr=35.681382,139.766084&daddr=35.0,139.0",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.street_view).performClick();
        Intent street = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, street.getAction());
        assertEquals("http://streetview.example/mapView.html?35.681382_139.766084", street.getDataString());
    }

    /**
     * The camera or gallery answers (no result: the user cancels), and the app comes back to the
     * front as it does on a phone.
     */
    private static void answer(AppStart app, Intent result) {
        // Takes the request the dialog started for a result and answers it with RESULT_OK and the
        // intent, or with RESULT_CANCELED when it is null.
        Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        shadowOf(app.activity).receiveResult(request, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        app.controller.pause().resume();
        AppStart.idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreSavedShownOpenedAndDeleted() {
        AppStart app = AppStart.launch();
        Marker pin = pin(app);
        HeightDialogFragment spot = details(app, pin);
        // The photos live in the app's own files, which need no storage permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        View view = spot.getDialog().findViewById(R.id.add_photo_camera).getRootView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.add_photo_camera).getVisibility());
        view.findViewById(R.id.add_photo_camera).performClick();
        // The camera answers with a bitmap in its data extra, which becomes photo index 0.
        answer(app, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, spot.photosScroll.getVisibility());
        // The first photo brings up a toast with the delete_photo_msg text.
        assertEquals(app.activity.getString(R.string.delete_photo_msg), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.add_photo_one).performClick();
        // A cancelled gallery pick adds nothing, so the count stays at one.
        answer(app, null);
        assertEquals(1, spot.photoList.getChildCount());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery answer is a content URI whose bytes the shadowed resolver serves; they are
        // saved as photo index 1.
        shadowOf(app.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        view.findViewById(R.id.add_photo_one).performClick();
        answer(app, new Intent().setData(picked));
        File dir = app.activity.getExternalFilesDir(null);
        assertEquals(2, spot.photoList.getChildCount());
        assertTrue(new File(dir, KEY + "0.jpg").exists());
        assertTrue(new File(dir, KEY + "1.jpg").exists());

        // A tap opens the photo through the app's file provider, with a read grant so the viewer
        // can open the file.
        spot.photoList.getChildAt(0).performClick();
        Intent viewer = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("com.symevo.tibanmap.provider", viewer.getData().getAuthority());
        assertEquals("image/*", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Coming back from the viewer, and then from Street View, must not rebuild the strip with
        // duplicate photos.
        app.controller.pause().resume();
        view.findViewById(R.id.street_view).performClick();
        app.controller.pause().resume();
        assertEquals(2, spot.photoList.getChildCount());
        spot.dismiss();

        // Reopening the dialog finds both photos again from the files alone.
        spot = details(app, pin);
        assertEquals(2, spot.photoList.getChildCount());
        // A long press deletes the photo's file as well as its view.
        spot.photoList.getChildAt(0).performLongClick();
        assertFalse(new File(dir, KEY + "0.jpg").exists());
        spot.dismiss();

        // Below Android 10 the storage permission is asked for: its answer shows no photo twice.
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 stands for a release below Android 10, so the dialog asks for
        // WRITE_EXTERNAL_STORAGE; it is reset in finally for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            spot = details(app, pin);
            ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            app.controller.pause().resume();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // After the grant and the resume, only the one remaining photo is shown, once.
        assertEquals(1, spot.photoList.getChildCount());
        // A new photo after the gap that index 0 left takes the next index, not the stored one's.
        spot.getDialog().findViewById(R.id.add_photo_camera).performClick();
        answer(app, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(dir, KEY + "2.jpg").exists());
        // Child 1 is the new KEY2 photo; once it is gone, child 0 is KEY1, and deleting that
        // empties the strip so it is hidden.
        spot.photoList.getChildAt(1).performLongClick();
        spot.photoList.getChildAt(0).performLongClick();
        assertFalse(new File(dir, KEY + "1.jpg").exists());
        assertEquals(View.GONE, spot.photosScroll.getVisibility());
    }

    /**
     * The bookmark takes its name from the geocoder address, with the photo file after a colon,
     * and the memo as typed. Its altitude is the elevation text with its hsrc note, and the dialog
     * closes once it is stored.
     */
    @Test
    public void addToBookmarkStoresTheSpotAndCloses() throws Exception {
        AppStart app = AppStart.launch();
        Address address = new Address(Locale.JAPAN);
        address.setAdminArea("東京都");
        GeocoderAnswers.addresses = List.of(address);
        HeightDialogFragment spot = details(app, pin(app));
        spot.onJsonLoaded(new JSONObject("{\"elevation\":3.4,\"hsrc\":\"5m\"}"));
        View view = spot.getDialog().findViewById(R.id.add_photo_camera).getRootView();
        view.findViewById(R.id.add_photo_camera).performClick();
        answer(app, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        spot.memoEdit.setText("集合場所");
        view.findViewById(R.id.add_to_bookmark).performClick();
        assertNull(app.fragment("Detail"));
        BookmarkDatabase db = BookmarkDatabase.getInstance(app.activity);
        Bookmark stored = db.find(db.getDatabase(), "35.681382", "139.766084");
        assertEquals("東京都:" + KEY + "0.jpg", stored.getName());
        assertEquals("集合場所", stored.getMemo());
        assertEquals("3.4（hsrc: 5m）", stored.getAltitude());
    }

    /**
     * Opens the bookmark dialog from the options menu each time it is called, since closing it
     * removes the fragment.
     */
    private static ListView bookmarkList(AppStart app) {
        app.selectMenu(R.id.action_bookmark);
        return ((DialogFragment) app.fragment("Bookmark")).getDialog().findViewById(R.id.bookmark_list);
    }

    @Test
    public void bookmarksAreListedShownSharedDeletedAndCleared() throws Exception {
        AppStart app = AppStart.launch();
        File dir = app.activity.getExternalFilesDir(null);
        // This name is KEY plus 0.jpg, the file that the first bookmark's name points to.
        File photo = new File(dir, "356813821397660840.jpg");
        assertTrue(photo.createNewFile());
        // The memo holds a quote, a backslash and a newline, so the shared JSON must escape them
        // and give them back exactly.
        store(app, bookmark("35.681382", "139.766084", "東京駅:356813821397660840.jpg", "3.4", "\"駅\"\\\n"));
        // The pause keeps the two inserts apart so their order is fixed: the later one, the palace
        // bookmark, is row 0 and the first shared feature.
        Thread.sleep(5);
        store(app, bookmark("35.685175", "139.752799", "皇居", "20.1", "お堀"));

        ListView list = bookmarkList(app);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("皇居", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // The second line joins the altitude label and value, a line break and the memo.
        assertEquals("標高：:20.1\nお堀", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        // The phone's process is restored with the list open: the dialog is made anew.
        app = app.recreate();
        list = ((DialogFragment) app.fragment("Bookmark")).getDialog().findViewById(R.id.bookmark_list);
        // Clicking row 0 in the recreated list closes it, drops a marker titled with the
        // bookmark's name and moves the camera there at zoom 15.
        list.performItemClick(row, 0, 0);
        assertNull(app.fragment("Bookmark"));
        Marker shown = app.map.getMarkers().get(app.map.getMarkers().size() - 1);
        assertEquals("皇居", shown.getTitle());
        assertEquals(new LatLng(35.685175, 139.752799), app.map.getCameraPosition().target);
        assertEquals(15f, app.map.getCameraPosition().zoom, 0f);

        list = bookmarkList(app);
        ((View) list.getParent()).findViewById(R.id.share_bookmarks).performClick();
        // Sharing starts a chooser, and the real send intent with the GeoJSON text is inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        JSONArray features = new JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)).getJSONArray("features");
        // GeoJSON puts longitude first, so index 0 is 139.752799.
        assertEquals(139.752799, features.getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates").getDouble(0), 0);
        // image is the string false for a name without a colon and true where photo files follow
        // it; address is the part of the name before the colon.
        assertEquals("false", features.getJSONObject(0).getJSONObject("properties").getString("image"));
        assertEquals("東京駅", features.getJSONObject(1).getJSONObject("properties").getString("address"));
        assertEquals("true", features.getJSONObject(1).getJSONObject("properties").getString("image"));
        assertEquals("\"駅\"\\\n", features.getJSONObject(1).getJSONObject("properties").getString("memo"));

        // A long press on position 1, the station bookmark, removes its row, its photo file and
        // its database entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(photo.exists());
        BookmarkDatabase db = BookmarkDatabase.getInstance(app.activity);
        assertNull(db.find(db.getDatabase(), "35.681382", "139.766084"));

        ((View) list.getParent()).findViewById(R.id.clear_bookmarks).performClick();
        assertNull(app.fragment("Bookmark"));
        assertTrue(db.getAll(db.getDatabase()).isEmpty());
        list = bookmarkList(app);
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.share_bookmarks).getVisibility());
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.clear_bookmarks).getVisibility());
    }
}
