/*
 * Hosts the map screen. A side menu lists the layer entries from LayerInfo.loadLayers, and picking
 * one makes updateMap clear the map, choose a background type and add one of three things: a tile
 * overlay, a JSON-driven overlay whose data comes back through onLayerChosen and onJsonLoaded, or
 * a KML layer read on a worker thread. Shared preferences link the parts: the chosen layer title,
 * the camera centre written on each camera idle, the background type and the overlay transparency
 * are stored there and read back whenever the map is rebuilt. Toolbar buttons drive a measuring
 * tool in which addPoint drops markers at the view centre and draws a path, circle or polygon;
 * location following shares the same path list and polyline. onCreate finishes its setup before
 * getMapAsync leads to onMapReady, which stores googleMap; only onRequestPermissionsResult checks
 * that field for null.
 */
package com.symevo.tibanmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.pellenex.mapscaleview.MapScaleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPointStyle;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.google.maps.android.data.kml.KmlLayer;

import aobo.comm.StoragePermission;
import app.dialog.MessageDialog;
import app.json.JsonCallback;
import app.json.JsonLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the callback for map events, navigation, marker and feature taps,
 * location fixes, JSON loading and the background dialog, so all of these land on the main object
 * and share its fields.
 */
public class MapActivity extends AppCompatActivity
        implements OnMapReadyCallback,
        NavigationView.OnNavigationItemSelectedListener,
        LocationListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener,
        Layer.OnFeatureClickListener,
        MapEventListener,
        JsonCallback,
        BackgroundDialog.Listener {

    DrawerLayout drawerLayout;
    ImageView deletePinButton;
    ImageView locationFocusButton;
    SupportMapFragment mapFragment;
    /**
     * Layer entries in load order. A navigation item's id is its position in this list, and
     * onNavigationItemSelected depends on that through indexOf.
     */
    ArrayList<LayerInfo> menuEntries;
    private NavigationView navigationView;
    /**
     * Starting value only: updateMap recomputes it from the current layer before moving the
     * camera, and updateLocation reuses whatever updateMap left.
     */
    private float zoomLevel = 13f;
    /**
     * The selected layer. updateMap, drawMeshRectangles, onJsonLoaded, onLayerChosen, shareUrl,
     * showLegend and populateNavigation all read it, so restoreSelectedMenu must set it in
     * onCreate before any of them runs.
     */
    LayerInfo currentMenu = null;
    int selectedMenuId = 3;

    /**
     * Preference key for the selected layer's title, written on menu selection and read by
     * restoreSelectedMenu on the next start.
     */
    private final String menuNameKey = "aobo_menu_name";
    private final String menuInfoKey = "aobo_menu_info";
    /**
     * The last camera centre is stored as decimal strings under these two keys by onCameraIdle and
     * parsed back with Double.parseDouble.
     */
    private final String latestLatKey = "aobo_latest_lat";
    private final String latestLngKey = "aobo_latest_lng";
    private final String backgroundMapTypeKey = "background_map_type";
    private final String overlayMapAlphaKey = "overlay_map_alpha";
    /**
     * Preference file name and tile-saving flag key, public and static so other classes can reach
     * the same preferences.
     */
    public static String prefsName = "aobo_user_selected";
    public static String saveTileKey = "save_tile";
    private GoogleMap googleMap;
    private SharedPreferences preferences = null;
    private FusedLocationProviderClient locationClient;
    private LatLng currentLatLng;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    /**
     * True while the location button is in follow mode; updateLocation uses it to choose between
     * tracking the user and a one-off jump to the saved centre.
     */
    private boolean followingLocation;
    private GeoJsonLayer dataLayer;
    /**
     * Every GeoJSON layer built by onJsonLoaded is kept here; dataLayer always points at the most
     * recent one, which drawMeshRectangles works on.
     */
    private final List<GeoJsonLayer> dataLayers = new ArrayList<>();
    /**
     * Marker whose info window onMarkerClick last opened, or null when none is open.
     */
    Marker selectedMarker = null;
    /**
     * Boring points keyed by id. Their markers use the same id as title, which is how
     * onInfoWindowClick finds the record; a repeated id replaces the earlier entry.
     */
    private final Map<String, BoringInfo> kuniJibanPoints = new HashMap<>();
    private String chooserTitle = "";
    /**
     * Bound to the main looper, so the KML thread can post map changes back to the UI thread.
     */
    private Handler mainHandler;
    /**
     * Null until the load callback in onCreate delivers an ad, and null again after a failed load;
     * every show call is guarded by a null check.
     */
    private InterstitialAd interstitialAd;
    private MapScaleView mapScaleView = null;
    private Tracker analyticsTracker = null;
    private DownloadManager downloadManager;
    /**
     * The only download the receiver reacts to; completion broadcasts for any other id are
     * ignored.
     */
    private long downloadId;
    /**
     * Registered in onResume and unregistered in onPause, so completion broadcasts are handled
     * only while the screen is in the foreground.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1, which is then compared like any other
            // id.
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadID);
                // The query filters on a single id, so the first row carries that download's
                // status, local file name and reason code, all read before branching.
                Cursor c = downloadManager.query(query);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = c.getInt(columnReason);
                // Only a successful download leads to further action; the other states just show a
                // toast, with the numeric reason for paused and failed downloads.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        //保留中(回線待ちなど)
                        Toast.makeText(MapActivity.this,
                                "PAUSED: " + reason, Toast.LENGTH_LONG).show();
                        break;
                    case DownloadManager.STATUS_PENDING:
                        //準備中
                        Toast.makeText(MapActivity.this,
                                "PENDING!", Toast.LENGTH_LONG).show();
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        //ダウンロード中
                        Toast.makeText(MapActivity.this,
                                "RUNNING!", Toast.LENGTH_LONG).show();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //ダウンロード完了
                        openPdf(fileName);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(MapActivity.this,
                                "FAILED: " + reason, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /**
     * Reads the document and builds the KmlLayer on a new thread, then posts only addLayerToMap to
     * mainHandler, because the Maps API accepts map changes only on the main thread. Any failure
     * is printed and leaves the map without the layer.
     */
    private void loadKml(final String kmlUrl) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(kmlUrl);
                    InputStream is = u.openStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Reads in 16 KB chunks until end of stream, so the whole document sits in
                    // memory before KmlLayer parses it.
                    byte[] data = new byte[16384];
                    int nRead;
                    while ((nRead = is.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    is.close();
                    buffer.flush();
                    // kmlLayer is written here on the worker thread and read by the posted
                    // runnable; registering the activity as click listener sends taps on KML
                    // features to onFeatureClick.
                    kmlLayer = new KmlLayer(googleMap, new ByteArrayInputStream(buffer.toByteArray()), getApplicationContext());
                    kmlLayer.setOnFeatureClickListener(MapActivity.this);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                kmlLayer.addLayerToMap();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * Latest KML layer; each loadKml call replaces it, and updateMap's googleMap.clear removes the
     * previous one from the map.
     */
    private KmlLayer kmlLayer;

    /**
     * Splits latitude and longitude into finer and finer cells by truncating division. Traced for
     * 35.681382, 139.766084: first 53, fifth 39, second 4, sixth 6, third 1, seventh 1, fourth 1,
     * eighth 0, ninth 1, tenth 1, which formats as MeshCode:5339-4611-3-4.
     */
    private String toMeshCode(LatLng latLng) { //Calculate mesh code
        double lat = latLng.latitude;
        int first = (int) (lat * 1.5);
        // lat now holds the remainder in minutes: 35.681382 × 60 − 53 × 40 = 20.88292, so second
        // is 4 and the remainder is 0.88292.
        lat = lat * 60.0 - first * 40;
        int second = (int) (lat / 5.0);
        lat = lat - second * 5;
        int third = (int) (lat * 2.0);
        // Converts to seconds within the third cell: 0.88292 × 60 − 1 × 30 = 22.9752. lat keeps
        // this value through the longitude steps, because the tenth index needs it afterwards.
        lat = lat * 60.0 - third * 30;
        int fourth = (int) (lat / 15.0);

        double lng = latLng.longitude;
        // Longitude is offset by 100 degrees: 139.766084 gives 39, and the fraction 0.766084
        // becomes 45.96504 minutes, so sixth is 6.
        int fifth = (int) lng - 100;
        lng = (lng - 100.0 - fifth) * 60.0;
        int sixth = (int) (lng / 7.5);
        lng = (lng - sixth * 7.5) * 60.0;
        int seventh = (int) (lng / 45.0);
        lng -= seventh * 45;
        int eighth = (int) (lng / 22.5);
        lng -= eighth * 22.5;
        int ninth = (int) (lng / 11.25);
        // Continuing the example, 22.9752 − 15 = 7.9752 gives tenth 1. The last two fields combine
        // halves: 1 × 2 + (0 + 1) = 3 and 1 × 2 + (1 + 1) = 4.
        lat -= fourth * 15;
        int tenth = (int) (lat / 7.5);

        return String.format("MeshCode:%d%d-%d%d%d%d-%d-%d",
                first, fifth, second, sixth,
                third, seventh,
                fourth * 2 + (eighth + 1),
                tenth * 2 + (ninth + 1));
    }

    /**
     * Called by toggleLocationFocus and onRequestPermissionsResult; the settings check happens
     * inside startLocationUpdates.
     */
    private void enableLocationUpdates() {
        startLocationUpdates();
    }

    /**
     * Acts only on ACTION_SEARCH intents. It passes googleMap, which stays null until onMapReady,
     * so it relies on the map already being set; onMapReady calls it last for the launching
     * intent.
     */
    private void handleSearchIntent(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchLocation(query, googleMap);
        }
    }

    /**
     * With no saved title, the entry at position 3 of menuEntries is used. A saved title that
     * matches no entry leaves currentMenu unchanged, and it is still null at this point in
     * onCreate.
     */
    private void restoreSelectedMenu() {
        String s = preferences.getString(menuNameKey, "");
        if (s.length() > 0) {
            selectMenuByName(s);
        } else {
            currentMenu = menuEntries.get(3);
        }
    }

    /**
     * Update camera position using current location. When not following, move to the saved position and stop updates
     */
    private void updateLocation(Location location) {
        // currentLatLng is refreshed on every fix, even when not following; onInfoWindowClick
        // passes it to HeightDialogFragment.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng newLatLng;
        // Not following happens when updates run without follow mode, for example after a
        // permission grant or after follow mode is switched off. The first fix then moves the
        // camera to the saved centre, or the built-in default coordinates, and stops updates, so
        // the fix only sets currentLatLng.
        if (!followingLocation) {
            String lat = preferences.getString(latestLatKey, "35.681382");
            String lng = preferences.getString(latestLngKey, "139.766084");
            newLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            stopLocationUpdates();
        } else {
            // Follow mode shares pathPoints and polyline with distance mode. toggleLocationFocus
            // empties the list first, so the first fix creates a fresh polyline and each later fix
            // extends it.
            if (pathPoints.size() == 0) {
                LatLng pt = new LatLng(location.getLatitude(), location.getLongitude());
                polyline = googleMap.addPolyline(new PolylineOptions()
                        .add(pt)
                        .width(5)
                        .zIndex(10)
                        .color(Color.BLUE)
                        .geodesic(true));
                pathPoints.add(pt);
            } else {
                pathPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                polyline.setPoints(pathPoints);
            }
            newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        // Bearing 0 undoes any rotation; the zoom is the one computed for the current layer.
        CameraPosition camPos = new CameraPosition.Builder()
                .target(newLatLng)
                .zoom(zoomLevel)
                .bearing(0)
                .build();
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(camPos);

        googleMap.animateCamera(cameraUpdate, 500, null);
    }

    /**
     * Show legend. Either dialog or the legend page of the current layer
     */
    private void showLegend() {
        // A layer with an empty legend reference gets the built-in legend dialog; otherwise its
        // page opens in an external viewer.
        if (currentMenu.getRefHtml().length() == 0) {
            LegendDialogFragment newFragment = new LegendDialogFragment();
            newFragment.show(getSupportFragmentManager(), "Legend");
        } else
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentMenu.getRefHtml())));
    }

    /**
     * Open app which can open PDF
     */
    private void openPdf(String pdfFileName) {
        // Builds a plain file URI and lets the user pick a viewer through a chooser; when no app
        // can take the intent, a no_pdf_app toast is shown instead of crashing.
        File file = new File(pdfFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);

        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent intentPdfViewer = Intent.createChooser(intent, chooserTitle);
        try {
            startActivity(intentPdfViewer);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_pdf_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open the saved screen shot through the app's FileProvider, with a read grant: Android 7 and
     * later refuse a file URI handed to another app.
     */
    private void openImage(File file) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(FileProvider.getUriForFile(this, "com.symevo.tibanmap.provider", file), "image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(i);
    }

    private void requestLocationPermission() {
        // Both branches request fine location with request code 100, which
        // onRequestPermissionsResult matches; the toast is added only when the system reports that
        // no rationale should be shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //拒否された時の処理を記述
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        } else {
            Toast.makeText(this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        }
    }

    /**
     * Compresses at JPEG quality 90 into memory first, then writes the bytes. Opening the output
     * stream overwrites an existing file, try-with-resources closes it even if the write fails,
     * and IOException goes to the caller.
     */
    private void saveBitmapAsJpeg(Bitmap bitmap, File file) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] bitmapDate = bos.toByteArray();
        file.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bitmapDate);
        }
    }

    /**
     * Flips the stored flag and writes it synchronously with commit; onPrepareOptionsMenu reads it
     * to label the menu item.
     */
    private void toggleSaveTile() {
        boolean b = preferences.getBoolean(saveTileKey, false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(saveTileKey, !b);
        editor.commit();
    }


    /**
     * The first entry with an equal title wins, so layer titles need to be unique. With no match
     * currentMenu keeps its old value, and the result is true in every case.
     */
    private boolean selectMenuByName(String name) {
        for (LayerInfo layerInfo : menuEntries) {
            if (name.equals(layerInfo.getTitle())) {
                currentMenu = layerInfo;
                break;
            }
        }

        return true;
    }

    private void shareUrl() {
        // Shares the centre of the visible region, not the user's location.
        LatLng pt = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        String url;
        // A menu index above 2 shares a GSI map link, anything else an OpenStreetMap link. Both
        // use zoom 15 on the view centre with six decimals, written with a point.
        if (Integer.parseInt(currentMenu.getMenuIndex()) > 2)
            url = String.format(Locale.US, "http://maps.gsi.go.jp/?ll=%f,%f&z=15", pt.latitude, pt.longitude);
        else
            url = String.format(Locale.US, "http://www.openstreetmap.org/#map=15/%f/%f", pt.latitude, pt.longitude);
        Intent i = new Intent(Intent.ACTION_SEND);

        i.putExtra(Intent.EXTRA_EMAIL, "");
        i.putExtra(Intent.EXTRA_TEXT, url);
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sent as plain text through a chooser titled with mail_client; the URL is the only
        // content.
        startActivity(Intent.createChooser(i, getResources().getString(R.string.mail_client)));
    }

    private void showBookmark() {
        // The dialog is handed this activity through setMapView.
        BookmarkDialog bookmarkDialog = BookmarkDialog.newInstance();
        bookmarkDialog.setMapView(this);
        bookmarkDialog.show(getSupportFragmentManager(), "Bookmark");
    }

    private void startLocationUpdates() {
        // Checks the device location settings first; updates are requested on the calling looper
        // only if that check succeeds. A failed check is ignored, so nothing happens, and a
        // missing permission surfaces as a SecurityException toast.
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse result) {
                        try {
                            locationClient.requestLocationUpdates(locationRequest,
                                    locationCallback, Looper.myLooper());
                        } catch (SecurityException e) {
                            Toast.makeText(MapActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    private void stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Take mesh data from the GeoJSON layer and convert them to polygons and display them on the map
     */
    private void drawMeshRectangles() {
        // KuniJiban layers carry point data and have no rectangles to draw.
        if (currentMenu.getTitle().contains("KuniJiban")) //This is point data
            return;
        ArrayList<GeoJsonFeature> meshObjects = new ArrayList<>();
        for (GeoJsonFeature meshFeature : dataLayer.getFeatures()) {
            // Each feature with both properties gets a titled point style, plus a separate
            // red-outlined rectangle feature built from its bounds.
            if (meshFeature.hasProperty("mesh_code") && meshFeature.hasProperty("rectangle_lb")) {
                //Assume the feature has mesh_code property

                GeoJsonPointStyle style = new GeoJsonPointStyle();
                style.setVisible(true);
                style.setTitle(meshFeature.getProperty("mesh_code"));
                meshFeature.setPointStyle(style);
                // The parsing accepts a value shaped like [[x1,y1],[x2,y2]]: splitting on commas
                // gives "[[x1", "y1]", "[x2" and "y2]]", and the substrings strip those brackets.
                // x is used as longitude and y as latitude.
                String[] pointStr = meshFeature.getProperty("rectangle_lb").split(",");
                double lb = Double.parseDouble(pointStr[0].substring(2));
                double lt = Double.parseDouble(pointStr[1].substring(0, pointStr[1].length() - 1));
                double lr = Double.parseDouble(pointStr[2].substring(1));
                double lp = Double.parseDouble(pointStr[3].substring(0, pointStr[3].length() - 2));
                ArrayList<ArrayList<LatLng>> rings = new ArrayList<>();
                ArrayList<LatLng> rim = new ArrayList<LatLng>();
                // Corners run top-left, top-right, bottom-right, bottom-left and repeat the first,
                // so the ring is closed.
                rim.add(new LatLng(lt, lb));
                rim.add(new LatLng(lt, lr));
                rim.add(new LatLng(lp, lr));
                rim.add(new LatLng(lp, lb));
                rim.add(new LatLng(lt, lb));
                rings.add(rim);

                GeoJsonPolygon polygon = new GeoJsonPolygon(rings);
                GeoJsonFeature feature = new GeoJsonFeature(polygon, null, null, null);
                GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
                polygonStyle.setStrokeColor(Color.RED);
                polygonStyle.setStrokeWidth(1.5f);
                feature.setPolygonStyle(polygonStyle);
                meshObjects.add(feature);
            }
        }
        // New features are added only after the loop, so the layer's feature set does not change
        // while it is being iterated.
        for (GeoJsonFeature feature : meshObjects) {
            dataLayer.addFeature(feature);
        }
        meshObjects.clear();
    }

    /**
     * Create navigation side menu from the layer entries, grouped by their group index
     */
    private void populateNavigation(NavigationView navigationView) {
        // Six submenus are added in the order of group indices 0 to 5, so a group index is also
        // its submenu's position in the top menu, which onNavigationItemSelected relies on in
        // getItem.
        String[] groupNames = {"OpenStreetMap", "地理院地図", "防災地図","道路防災", "地盤情報", "国土画像"};
        Menu topMenu = navigationView.getMenu();
        topMenu.clear();

        SubMenu osmMenu = topMenu.addSubMenu(groupNames[0]);
        SubMenu gsiMenu = topMenu.addSubMenu(groupNames[1]);
        SubMenu bousaiMenu = topMenu.addSubMenu(groupNames[2]);
        SubMenu roadBousaiMenu = topMenu.addSubMenu(groupNames[3]);
        SubMenu soilMenu = topMenu.addSubMenu(groupNames[4]);
        SubMenu japanMenu = topMenu.addSubMenu(groupNames[5]);

        int index = 0;
        for (LayerInfo layerInfo : menuEntries) {
            MenuItem mi = null;
            if (Integer.parseInt(layerInfo.getGroupIndex()) == 0) {
                // Item id is the entry's list position, order is its menu index (sorting within
                // the submenu), and group id is its group index. The entry whose title matches
                // currentMenu starts checked.
                mi = osmMenu.add(0, index, Integer.parseInt(layerInfo.getMenuIndex()), layerInfo.getTitle());
                if (layerInfo.getTitle().equals(currentMenu.getTitle()))
                    mi.setChecked(true);
            } else if (Integer.parseInt(layerInfo.getGroupIndex()) == 1) {
                mi = gsiMenu.add(1, index, Integer.parseInt(layerInfo.getMenuIndex()), layerInfo.getTitle());
                if (layerInfo.getTitle().equals(currentMenu.getTitle()))
                    mi.setChecked(true);
            } else if (Integer.parseInt(layerInfo.getGroupIndex()) == 2) {
                mi = bousaiMenu.add(2, index, Integer.parseInt(layerInfo.getMenuIndex()), layerInfo.getTitle());
                if (layerInfo.getTitle().equals(currentMenu.getTitle()))
                    mi.setChecked(true);
            } else if (Integer.parseInt(layerInfo.getGroupIndex()) == 3) {
                mi = roadBousaiMenu.add(3, index, Integer.parseInt(layerInfo.getMenuIndex()), layerInfo.getTitle());
                if (layerInfo.getTitle().equals(currentMenu.getTitle()))
                    mi.setChecked(true);
            } else if (Integer.parseInt(layerInfo.getGroupIndex()) == 4) {
                mi = soilMenu.add(4, index, Integer.parseInt(layerInfo.getMenuIndex()), layerInfo.getTitle());
                if (layerInfo.getTitle().equals(currentMenu.getTitle()))
                    mi.setChecked(true);
            } else if (Integer.parseInt(layerInfo.getGroupIndex()) == 5) {
                mi = japanMenu.add(5, index, Integer.parseInt(layerInfo.getMenuIndex()), layerInfo.getTitle());
                if (layerInfo.getTitle().equals(currentMenu.getTitle()))
                    mi.setChecked(true);
            }

            // index advances for every entry, including ones outside groups 0 to 5 that get no
            // item, so ids stay equal to positions in menuEntries.
            index++;
        }
        navigationView.invalidate();
    }

    /**
     * Each mode drops a marker at the centre of the visible region, tagged NO_BOOKMARK with its
     * info window open. The number of markers already placed decides which step runs.
     */
    private void addPoint() {
        deletePinButton.setVisibility(View.VISIBLE);
        VisibleRegion pos = googleMap.getProjection().getVisibleRegion();
        LatLng pt = pos.latLngBounds.getCenter();
        int pointCount = markers.size();
        if (distanceMode) {
            if (pointCount > 0) {
                Marker lastMarker = markers.get(pointCount - 1);
                // The distance is measured from the previous marker and added to the running
                // total. For example, two legs of 1200 m and 800 m give "Distance:800.0m,
                // total:2.000km".
                double distance = SphericalUtil.computeDistanceBetween(pos.latLngBounds.getCenter(), lastMarker.getPosition());
                totalDistance += distance;
                Marker markerPoint = googleMap.addMarker(
                        new MarkerOptions().position(pos.latLngBounds.getCenter())
                                .title(String.format("%.6f, %.6f", pt.latitude, pt.longitude))
                );
                markerPoint.setSnippet(String.format("Distance:%.1fm, total:%.3fkm", distance, totalDistance / 1e3));
                markerPoint.setTag("NO_BOOKMARK");
                markerPoint.showInfoWindow();
                pathPoints.add(markerPoint.getPosition());
                polyline.setPoints(pathPoints);
                markers.add(markerPoint);
            } else {
                Marker markerPoint = googleMap.addMarker(
                        new MarkerOptions().position(pos.latLngBounds.getCenter())
                                .title(String.format("%.6f, %.6f", pt.latitude, pt.longitude))
                );
                markerPoint.setSnippet(String.format("Distance:%.1fm, total:%.3fkm", 0f, totalDistance / 1e3));
                markerPoint.setTag("NO_BOOKMARK");
                markerPoint.showInfoWindow();
                // The first point creates the polyline that later points extend through
                // pathPoints.
                polyline = googleMap.addPolyline(new PolylineOptions()
                        .add(markerPoint.getPosition())
                        .width(5)
                        .zIndex(10)
                        .color(Color.BLUE)
                        .geodesic(true));
                markers.add(markerPoint);
                pathPoints.add(markerPoint.getPosition());
            }
        } else if (areaMode) {
            // Area mode: the first point only places a marker.
            if (pointCount == 0) {
                Marker markerPoint = googleMap.addMarker(
                        new MarkerOptions().position(pos.latLngBounds.getCenter())
                                .title(String.format("%.6f, %.6f", pt.latitude, pt.longitude))
                );
                markerPoint.setSnippet(String.format("Area:%.1fm", 0f));
                markerPoint.setTag("NO_BOOKMARK");
                markerPoint.showInfoWindow();
                markers.add(markerPoint);
                pathPoints.add(markerPoint.getPosition());
            } else if (pointCount == 1) {
                Marker lastMarker = markers.get(pointCount - 1);
                // The second point sets the circle radius as its distance from the first, and the
                // circle is centred on the second point. A radius of 100 m shows 31415.9 m² and
                // 0.0 km².
                double radius = SphericalUtil.computeDistanceBetween(pos.latLngBounds.getCenter(), lastMarker.getPosition());
                Marker markerPoint = googleMap.addMarker(
                        new MarkerOptions().position(pos.latLngBounds.getCenter())
                                .title(String.format("%.6f, %.6f", pt.latitude, pt.longitude))
                );
                markerPoint.setSnippet(String.format("Area:%.1fm², %.1fkm²", Math.PI * radius * radius,
                        Math.PI * radius * radius / 1e6));
                markerPoint.setTag("NO_BOOKMARK");
                markerPoint.showInfoWindow();
                markers.add(markerPoint);
                pathPoints.add(markerPoint.getPosition());
                CircleOptions circleOptions = new CircleOptions()
                        .center(markerPoint.getPosition())
                        .strokeWidth(5)
                        .zIndex(10)
                        .strokeColor(Color.BLUE)
                        .fillColor(Color.argb(100, 0, 0, 255))
                        .radius(radius);

// Get back the mutable Circle
                circle = googleMap.addCircle(circleOptions);
            } else {
                // From the third point on, the circle and any earlier polygon are removed and a
                // polygon is drawn through all points. The new centre is added before computeArea,
                // so the area includes it; four corners of a 100 m square read about 10000.0 m².
                circle.remove();
                if (polygon != null)
                    polygon.remove();
                pathPoints.add(pos.latLngBounds.getCenter());
                double area = SphericalUtil.computeArea(pathPoints);
                Marker markerPoint = googleMap.addMarker(
                        new MarkerOptions().position(pos.latLngBounds.getCenter())
                                .title(String.format("%.6f, %.6f", pt.latitude, pt.longitude))
                );
                markerPoint.setSnippet(String.format("Area:%.1fm², %.1fkm²", area, area / 1e6));
                markerPoint.setTag("NO_BOOKMARK");
                markerPoint.showInfoWindow();
                markers.add(markerPoint);
                polygon = googleMap.addPolygon(new PolygonOptions()
                        .addAll(pathPoints)
                        .zIndex(10f)
                        .strokeWidth(5f)
                        .strokeColor(Color.BLUE)
                        .fillColor(Color.argb(100, 0, 0, 255)));

            }
        } else {
            Marker markerPoint = googleMap.addMarker(
                    new MarkerOptions().position(pos.latLngBounds.getCenter())
                            .title(String.format("%.6f, %.6f", pt.latitude, pt.longitude))
            );
            // In plain pin mode the snippet is the point's mesh code from toMeshCode.
            markerPoint.setSnippet(toMeshCode(markerPoint.getPosition()));
            markerPoint.setTag("NO_BOOKMARK");
            markerPoint.showInfoWindow();
            markers.add(markerPoint);
        }
    }

    /**
     * Measuring markers in placement order; its size is the step counter in addPoint, and
     * clearMarkers empties it.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Package-visible path shared by the measuring modes and location following; whichever starts
     * clears it first.
     */
    final List<LatLng> pathPoints = new ArrayList<>();
    private Polyline polyline = null;
    private Polygon polygon = null;
    private Circle circle = null;
    /**
     * startDistanceMode and startSquareMode set these two flags to opposite values, and
     * clearMarkers resets both; both false means plain pin mode.
     */
    private Boolean distanceMode = false;
    private Boolean areaMode = false;
    /**
     * In metres; only startDistanceMode resets it, clearMarkers does not.
     */
    private double totalDistance = 0;

    /**
     * Start square mode
     */
    private void startSquareMode() {
        // Clears first, so area steps count from zero markers.
        clearMarkers();
        areaMode = true;
        distanceMode = false;
        Toast.makeText(this, getResources().getString(R.string.start_square), Toast.LENGTH_LONG).show();
    }

    /**
     * Create settings for location request
     */
    private void buildLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Needs locationRequest, so onCreate calls createLocationRequest before this.
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Show background image selection dialog
     */
    private void showBackgroundDialog() {
        BackgroundDialog background_map = new BackgroundDialog();
        // The dialog starts from the current map type and the saved transparency, defaulting to 0,
        // and the activity is set as its listener.
        background_map.setMapType(googleMap.getMapType());
        background_map.setTransparency(preferences.getInt(overlayMapAlphaKey, 0));
        background_map.setListener(this);
        background_map.show(getSupportFragmentManager(), "Background Map");
    }

    /**
     * Map view update
     */
    private synchronized void updateMap() {
        // The zoom is the integer mean of the layer's min and max zoom; for min 5 and max 17, (5 +
        // 17) >>> 1 = 11.
        zoomLevel = (Integer.parseInt(currentMenu.getMinZoom()) + Integer.parseInt(currentMenu.getMaxZoom())) >>> 1;
        setTitle(currentMenu.getTitle());

        // Removes all markers, shapes, overlays and layers from the map before the new layer is
        // added.
        googleMap.clear();

        // Group 0 always gets an empty background. Group 1 entries with menu index below 3 get an
        // empty background unless the saved type is satellite. Every other layer uses the saved
        // background type, with normal as the default.
        if (!currentMenu.getGroupIndex().equals("0")) {
            if (currentMenu.getGroupIndex().equals("1")) {
                if (Integer.parseInt(currentMenu.getMenuIndex()) < 3) {
                    if (preferences.getInt(backgroundMapTypeKey, GoogleMap.MAP_TYPE_NORMAL) != GoogleMap.MAP_TYPE_SATELLITE)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE); // Make background white
                    else
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE); // Keep satellite background
                } else
                    googleMap.setMapType(preferences.getInt(backgroundMapTypeKey, GoogleMap.MAP_TYPE_NORMAL));
            } else
                googleMap.setMapType(preferences.getInt(backgroundMapTypeKey, GoogleMap.MAP_TYPE_NORMAL));
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE); // Make background white
        }
        TileOverlayOptions tileOverlayOptions;

        TileOverlay tileOverlay;
        // URLs ending in "geojson" or containing "markers.php" use UrlTileProvider, which gets
        // this activity through setMapView; KML URLs are loaded whole; anything else goes through
        // CachedTileProvider.
        if (currentMenu.getUrl().endsWith("geojson") || currentMenu.getUrl().contains("markers.php")) {
            UrlTileProvider urlTileProvider = new UrlTileProvider(this, currentMenu);
            urlTileProvider.setMapView(this);
            tileOverlayOptions =
                    new TileOverlayOptions().tileProvider(urlTileProvider);
            tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
            tileOverlay.setFadeIn(true);
        } else if (currentMenu.getUrl().endsWith("kml")) {
            // KML layers always start at zoom 6 instead of the computed mean.
            zoomLevel = 6;
            loadKml(currentMenu.getUrl());
        } else {
            CachedTileProvider cachedTileProvider = new CachedTileProvider(currentMenu);
            cachedTileProvider.setActivity(this);
            tileOverlayOptions = new TileOverlayOptions().tileProvider(cachedTileProvider);
            tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
            // The stored transparency is a percentage, so 40 becomes 0.4.
            tileOverlay.setTransparency(preferences.getInt(overlayMapAlphaKey, 0) / 100.0f);
            tileOverlay.setFadeIn(true);
        }
        // Uses the centre saved by onCameraIdle; the fixed coordinates apply only when nothing has
        // been saved yet.
        String lat = preferences.getString(latestLatKey, "");
        String lng = preferences.getString(latestLngKey, "");
        CameraPosition camPos;
        if (lat.length() != 0 && lng.length() != 0) {
            camPos = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                    .zoom(zoomLevel)
                    .bearing(0)
                    .build();
        } else {
            camPos = new CameraPosition.Builder()
                    .target(new LatLng(35.681382, 139.766084))
                    .zoom(zoomLevel)
                    .bearing(0)
                    .build();
        }
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(camPos);

        googleMap.animateCamera(cameraUpdate, 500, null);
    }

    /**
     * Clear markers, path and polygons
     */
    private void clearMarkers() {
        // Only shapes from the measuring tool and follow mode are removed here; markers from
        // search, bookmarks or onJsonLoaded are not in the list and stay on the map.
        for (Marker marker : markers) {
            marker.remove();
        }
        pathPoints.clear();
        markers.clear();

        if (circle != null)
            circle.remove();

        if (polyline != null)
            polyline.remove();

        if (polygon != null)
            polygon.remove();

        areaMode = false;
        distanceMode = false;
        deletePinButton.setVisibility(View.GONE);
    }

    /**
     * After clicking camera button
     */
    private void takeScreenshot() {
        // The snapshot is taken asynchronously; the callback saves it as a JPEG named from the
        // current time in the external storage root, then opens it, and only prints any error.
        StoragePermission.request(this);
        final File file = new File(Environment.getExternalStorageDirectory(), DateFormat.format("yyyy_MM_dd_hhmmss", new Date()).toString() + ".jpg");

        final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {
                    saveBitmapAsJpeg(snapshot, file);
                    openImage(file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        googleMap.snapshot(callback);
    }

    /**
     * Location changed callback
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Only the last location of each batch is used.
                updateLocation(locationResult.getLastLocation());
            }

        };
    }

    /**
     * Location request create
     */
    private void createLocationRequest() {
        // Asks for a fix every 10 seconds, and accepts one as often as every 5 seconds.
        locationRequest = LocationRequest.create()
                .setPriority(100)
                .setInterval(10000)
                .setFastestInterval(5000);
    }

    /**
     * Start distance mode
     */
    private void startDistanceMode() {
        clearMarkers();
        // The distance total is reset here, since clearMarkers does not touch it.
        this.totalDistance = 0;
        distanceMode = true;
        areaMode = false;
        Toast.makeText(this, getResources().getString(R.string.start_distance), Toast.LENGTH_LONG).show();
    }

    /**
     * Search a place by name and show the first result with a marker
     */
    private void searchLocation(String address, GoogleMap map) {
        // A blank query returns before anything is tracked or the keyboard is hidden.
        if (address.trim().length() == 0)
            return;
        if (analyticsTracker != null)
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("input").setLabel(address).build());

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        Geocoder gc = new Geocoder(this);
        try {
            // Up to 50 candidates are fetched, and only the first with both coordinates is used.
            // Its label joins the address parts without separators, and the camera moves to it at
            // zoom 15. A geocoder IOException is printed and leaves the map unchanged.
            List<Address> list = gc.getFromLocationName(address.trim(), 50);
            for (Address addr : list) {
                if (addr.hasLatitude() && addr.hasLongitude()) {
                    String label = addr.getAdminArea();
                    if (addr.getSubAdminArea() != null)
                        label += addr.getSubAdminArea();
                    if (addr.getThoroughfare() != null)
                        label += addr.getThoroughfare();
                    if (addr.getSubThoroughfare() != null)
                        label += addr.getSubThoroughfare();
                    LatLng latLng = new LatLng(addr.getLatitude(), addr.getLongitude());
                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15f)
                            .bearing(0)
                            .build();
                    CameraUpdate cameraUpdate =
                            CameraUpdateFactory.newCameraPosition(camPos);

                    map.animateCamera(cameraUpdate, 500, null);

                    Marker searchMarker = map.addMarker(
                            new MarkerOptions().position(latLng)
                                    .title(label)
                    );
                    searchMarker.setTag("NO_BOOKMARK");

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggle following location mode. If following mode is on, then determine location frequently
     */
    private void toggleLocationFocus() {
        // The followed path is dropped in both directions. Switching off does not stop updates
        // here: the next fix reaches updateLocation with followingLocation false, which moves the
        // camera to the saved centre and stops them.
        pathPoints.clear();
        if (polyline != null)
            polyline.remove();
        if (!followingLocation) {
            followingLocation = true;
            // The ContextCompat loader is used from Lollipop on, and the older Resources call
            // below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locationFocusButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_location_following));
            } else {
                locationFocusButton.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_location_following));
            }
            // Keeps the screen on only while following.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            enableLocationUpdates();
        } else {
            followingLocation = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locationFocusButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_location_not_following));
            } else {
                locationFocusButton.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_location_not_following));
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Called with loaded JSON data. Shows boring points or a GeoJSON layer
     */
    @Override
    public void onJsonLoaded(JSONObject data) {
        // A null result is ignored, and no marker or layer is added.
        if (data != null) {
            if (currentMenu.getTitle().contains("KuniJiban")) {
                try {
                    // Expects data.values as an array of objects with string id, latitude and
                    // longitude. A missing key throws and ends the loop, so entries before it keep
                    // their markers.
                    JSONArray values = data.getJSONObject("data").getJSONArray("values");
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject jsonObject = values.getJSONObject(i);
                        BoringInfo info = new BoringInfo();
                        info.setId(jsonObject.getString("id"));
                        info.setLatitude(jsonObject.getString("latitude"));
                        info.setLongitude(jsonObject.getString("longitude"));
                        kuniJibanPoints.put(info.getId(), info);
                        googleMap.addMarker(
                                new MarkerOptions().position(new LatLng(Double.parseDouble(info.getLatitude()),
                                        Double.parseDouble(info.getLongitude())))
                                        .title(info.getId())
                                        .snippet("詳細情報")
                        );
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // dataLayer must be assigned before drawMeshRectangles, which reads it, and the
                // rectangles are added before the layer goes on the map.
                dataLayer = new GeoJsonLayer(googleMap, data);
                drawMeshRectangles();
//            Displaying the geoJsonLayer on the map
                dataLayer.addLayerToMap();
                dataLayers.add(dataLayer);
            }
        }
    }

    /**
     * Load JSON from the url when it belongs to the current menu
     */
    @Override
    public void onLayerChosen(String url, int zoom, int menuIndex) {
        // Drops results meant for an earlier layer: if the current entry's menu index is "5", a
        // call with menuIndex 3 is ignored. Accepted URLs are loaded by JsonLoader, which reports
        // back to onJsonLoaded.
        if (!String.valueOf(menuIndex).equals(currentMenu.getMenuIndex()))
            return;
        JsonLoader loader = new JsonLoader(this);
        loader.loadJson(url);
    }

    /**
     * Called when marker clicked
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Toggles info windows. Tapping A shows A; tapping A again hides it and clears the
        // selection; tapping B while A is open hides A and shows B.
        if(selectedMarker!=null) { // A marker is already showing. Close it
            selectedMarker.hideInfoWindow();
            if(selectedMarker.equals(marker))
                marker = null;
            else
                marker.showInfoWindow();
        }else
            marker.showInfoWindow();
        selectedMarker = marker;
        // Returning true suppresses the map's default marker handling, so the camera does not
        // recentre on the tapped marker.
        return true;
    }

    /**
     * When background image selected, save it and update map
     */
    @Override
    public void onBackgroundChanged(int type, int transparency) {
        // apply writes in the background but updates the in-memory values at once, so updateMap
        // reads the new type and transparency.
        googleMap.setMapType(type);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(backgroundMapTypeKey, type);
        editor.putInt(overlayMapAlphaKey, transparency);
        editor.apply();
        updateMap();
    }

    /**
     * After selecting menu in navigation. Note that select in bookmark is NOT here
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d("Menu", item.getTitle().toString() + ":" + item.getItemId() + " group: "
                + item.getGroupId() + "menu:" + item.getOrder());
        // The items are in no single-choice group, so the current layer's item is unchecked here,
        // looked up inside its group's submenu: each group's own item has id 0 too.
        navigationView.getMenu().getItem(Integer.parseInt(currentMenu.getGroupIndex())).getSubMenu()
                .findItem(menuEntries.indexOf(currentMenu)).setChecked(false);
        // The previous item has already been unchecked using the old currentMenu, which is why
        // currentMenu changes only further down.
        item.setChecked(true);
        drawerLayout.closeDrawer(GravityCompat.START);
        // Stored for onSaveInstanceState only.
        selectedMenuId = item.getItemId();

        SharedPreferences.Editor editor = preferences.edit();
        // Written synchronously with commit, so restoreSelectedMenu sees the title on the next
        // start.
        editor.putString(menuNameKey, item.getTitle().toString());
        editor.commit();

        // currentMenu is looked up by title before updateMap rebuilds the map for it.
        selectMenuByName(item.getTitle().toString());
        if (analyticsTracker != null)
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Map").setAction("select").setLabel(item.getTitle().toString()).build());
        updateMap();
        // An interstitial is shown on every layer change once one has loaded.
        if (interstitialAd != null)
            interstitialAd.show(this);
        return true;
    }

    /**
     * Handle clicks of the image buttons
     */
    @SuppressLint("NonConstantResourceId")
    public void imageButtonClicked(View view) {
        // Dispatches by view id; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.linear_pin:
                startDistanceMode();
                break;
            case R.id.add_location:
                addPoint();
                break;
            case R.id.square_pin:
                startSquareMode();
                break;
            case R.id.delete_pin:
                clearMarkers();
                break;
            case R.id.share_url:
                shareUrl();
                break;
            case R.id.location_focus:
                toggleLocationFocus();
                break;
            case R.id.make_image:
                takeScreenshot();
                break;
            default:
                break;
        }
    }

    /**
     * Soil boring data or URL click callback. Url data is in 'description' field
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        // An interstitial is shown on every info window tap once one has loaded.
        if (interstitialAd != null)
            interstitialAd.show(this);
        // Boring markers are recognised by title; after onLowMemory clears the map, they fall
        // through to the branch below.
        if (kuniJibanPoints.containsKey(marker.getTitle())) {
            JibanDialogFragment jibanDialogFragment = JibanDialogFragment.newInstance(kuniJibanPoints.get(marker.getTitle()));
            jibanDialogFragment.doNothing(this);
            jibanDialogFragment.setActivity(this);
            jibanDialogFragment.setAdsUnitId(getString(R.string.maps_ads_id));
            jibanDialogFragment.show(getSupportFragmentManager(), "KuniJiban");
        } else {
            // An info window whose snippet contains href=" gets no dialog here.
            String description = marker.getSnippet();
            String[] items = new String[0];
            if (description != null)
                items = description.split("href=\"");
            if (description == null || items.length <= 1) {
                HeightDialogFragment fragment = HeightDialogFragment.newInstance();
                fragment.setSpotLocation(marker.getPosition());
                // currentLatLng stays null until the first location fix reaches updateLocation.
                fragment.setCurrentLocation(currentLatLng);
                fragment.show(getSupportFragmentManager(), "Detail");
            }
        }
    }

    /**
     * Set up the map once it is ready
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Turns on compass, location button and gestures, turns off the map toolbar and indoor
        // picker, and registers the activity for info window, marker and camera idle events.
        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setMapToolbarEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnCameraIdleListener(this);

        map.getUiSettings().setAllGesturesEnabled(true);
        // googleMap must be set before updateMap, which draws on it.
        googleMap = map;
        CameraPosition cameraPosition = map.getCameraPosition();
        mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        updateMap();

        // With permission already granted, the blue location dot is enabled at once; otherwise it
        // waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // ユーザーが過去に許可している場合の処理
            // 位置情報の設定とかして
            googleMap.setMyLocationEnabled(true);
        } else {
            //権限要求
            requestLocationPermission();
        }

        // インフォウインドウのカスタマイズ
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, filled by getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(getApplicationContext());
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(getApplicationContext());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(getApplicationContext());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());
                // Long snippets, such as measuring results or bookmark memos, are cut to three
                // lines.
                snippet.setMaxLines(3);

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });

        // The launching intent is handled last, once the map exists.
        handleSearchIntent(getIntent());
    }

    /**
     * Show the page linked in the feature's description in a "VolcanoDetail" dialog. The KML layer
     * takes over marker taps and hands a null feature for a marker outside it; the map then shows
     * that marker's info window.
     */
    @Override
    public void onFeatureClick(Feature feature) {
        if (feature == null)
            return;
        String title = feature.getProperty("name");
        String description = feature.getProperty("description");
        if (description == null || description.length() < 1)
            return;

        // Takes the text after the first href=" up to the next quote: for <a
        // href="page.html">more</a> that is page.html.
        String[] items = description.split("href=\"");
        if (items.length < 2)
            return;
        int end = items[1].indexOf("\"");
        UrlDialogFragment fragment = UrlDialogFragment.newInstance(title, items[1].substring(0, end));
        fragment.show(getSupportFragmentManager(), "VolcanoDetail");
    }

    /**
     * Display bookmark at the selected location
     */
    @Override
    public void onBookmarkChosen(Bookmark bookmark) {
        // Only the part of the bookmark name before the first colon becomes the title, so
        // "Summit:2" shows as "Summit".
        String title[] = bookmark.getName().split(":");
        MarkerOptions options = new MarkerOptions()
                .position(bookmark.toLatLng())
                .snippet(bookmark.getAltitude() + "\n" + bookmark.getMemo())
                .title(title[0]);
        Marker searchMarker = googleMap.addMarker(options);
        // BOOKMARK_MARKER sets it apart from the NO_BOOKMARK tag on markers placed by search and
        // measuring.
        searchMarker.setTag("BOOKMARK_MARKER");
        // moveCamera jumps at zoom 15 without animation, so the info window opens at the new
        // position.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bookmark.toLatLng(), 15f));

        searchMarker.showInfoWindow();
    }

    /**
     * Move camera when location changed
     */
    @Override
    public void onLocationChanged(Location location) {
        // Same path as the fused location callback.
        updateLocation(location);
    }

    /**
     * Save the camera position and update the scale
     */
    @Override
    public void onCameraIdle() {
        SharedPreferences.Editor editor = preferences.edit();
        // The centre is stored as strings through string concatenation; updateMap and the
        // non-following branch of updateLocation parse it back.
        editor.putString(latestLatKey, "" + googleMap.getCameraPosition().target.latitude);
        editor.putString(latestLngKey, "" + googleMap.getCameraPosition().target.longitude);
        editor.apply();

        CameraPosition cameraPosition = googleMap.getCameraPosition();
        // Keeps the scale bar in step with zoom and latitude after every pan or zoom.
        mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        deletePinButton = findViewById(R.id.delete_pin);
        deletePinButton.setVisibility(View.GONE);
        locationFocusButton = findViewById(R.id.location_focus);
        mainHandler = new Handler(Looper.getMainLooper());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        followingLocation = false;
        // Layer entries come from mapData.json through LayerInfo.loadLayers and must exist before
        // restoreSelectedMenu and populateNavigation.
        menuEntries = LayerInfo.loadLayers(this, "mapData.json");
        // Preferences are opened before restoreSelectedMenu reads them, and CachedTileProvider's
        // static fields are set before updateMap creates any provider.
        preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        CachedTileProvider.preferences = preferences;
        CachedTileProvider.networkMonitor = ConnectivityHelper.getInstance(this);
        restoreSelectedMenu();
        // Needs currentMenu, set just above, to check the active entry.
        populateNavigation(navigationView);
        mapScaleView = findViewById(R.id.scaleView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        // Order matters: the settings request is built from locationRequest, and
        // startLocationUpdates later uses both plus the callback.
        createLocationRequest();
        buildLocationSettings();
        createLocationCallback();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously; until onAdLoaded runs, interstitialAd stays null and no ad is
        // shown.
        InterstitialAd.load(this, getString(R.string.maps_ads_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("GSI Map ++", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
        // If initialisation or getInstance throws, analyticsTracker stays null, and every event
        // call elsewhere is skipped by its null check.
        try {
            AnalyticsTrackers.initialize(this);
            analyticsTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
            analyticsTracker.enableExceptionReporting(true);
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requested last, so onMapReady finds the scale view, preferences and current layer in
        // place.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.map_action_search).getActionView();
        // Wires the search view to this activity's searchable setup, so submitted queries come
        // back as ACTION_SEARCH intents for handleSearchIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the boring-point lookup is dropped; markers already on the map stay but no longer
        // open the boring dialog.
        kuniJibanPoints.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New search intents arrive here while the activity is running.
        handleSearchIntent(intent);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every option is tracked and triggers an interstitial, if loaded, before it is handled.
        if (analyticsTracker != null)
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("click").setLabel(item.getTitle().toString()).build());
        if (interstitialAd != null)
            interstitialAd.show(this);
        switch (item.getItemId()) {
            case R.id.action_about:
                MessageDialog.newInstance(getString(R.string.about_msg), getString(R.string.app_name), false)
                        .show(getSupportFragmentManager(), "about");
                return true;
            case R.id.action_background:
                showBackgroundDialog();
                return true;
            case R.id.action_bookmark:
                showBookmark();
                return true;
            case R.id.action_legend:
                showLegend();
                return true;
            case R.id.action_save_tile:
                toggleSaveTile();
                return true;
            case R.id.aobo_apps_more:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The title names the action a tap would take: with saving on, it shows save_tile_off.
        menu.findItem(R.id.action_save_tile)
                .setTitle(getString(preferences.getBoolean(saveTileKey, false) ? R.string.save_tile_off
                        : R.string.save_tile_on));
        return true;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 100 with a granted first result and a ready map. Updates start
        // with followingLocation false, so the first fix sets currentLatLng and stops them again.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
            enableLocationUpdates();
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selected item id and the current entry under the same key names used in
        // preferences.
        outState.putInt(menuNameKey, selectedMenuId);
        outState.putSerializable(menuInfoKey, currentMenu);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
