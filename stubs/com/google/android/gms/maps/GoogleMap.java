/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the objects, camera, map type and listeners it is given. The getters of the objects,
 * {@link #getInfoWindowView()} and {@link #tap(Marker)} stand for what the renderer would show and
 * for a user's tap on a drawn marker.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    /** Tiles are asked for here, off the main thread, as a renderer asks. */
    private final ExecutorService tileThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "map-tiles");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        // The idle listener runs at once, inside this call; the library calls it later on the main
        // thread, once the camera settles.
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        for (TileOverlay overlay : tileOverlays) requestTile(overlay);
    }

    /** Arrives at once: the map stops, then the callback hears that the move finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored; the library animates over that time and calls onFinish at the
        // end, or onCancel if interrupted.
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        return new Projection(camera, view.getWidth() / density, view.getHeight() / density);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is kept; the library throws a SecurityException when enabling without
        // location permission.
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(groundOverlays, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        requestTile(overlay);
        return overlay;
    }

    /** Asks the overlay's provider for the tile under the camera's target at the camera's zoom. */
    private void requestTile(TileOverlay overlay) {
        // Only the one tile under the target is requested; the library asks for every visible
        // tile.
        int zoom = (int) camera.zoom;
        double n = Math.pow(2, zoom);
        double lat = Math.toRadians(camera.target.latitude);
        int x = (int) Math.floor((camera.target.longitude + 180.0) / 360.0 * n);
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        TileProvider provider = overlay.getTileProvider();
        tileThread.execute(() -> provider.getTile(x, y, zoom));
    }

    public void clear() {
        if (infoWindowMarker != null) openInfoWindow(null);
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        groundOverlays.clear();
        tileOverlays.clear();
    }

    public void snapshot(SnapshotReadyCallback callback) {
        // The bitmap is blank and is delivered at once; the library delivers an image of the drawn
        // map later, on the main thread.
        callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * This listener and the polyline one are dropped, so shape taps never reach one; the library
     * calls them for clickable shapes.
     */
    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Opens the info window of the marker (null closes it), its view made by the adapter. */
    public void openInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (marker != null && infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            // With no adapter, or both methods giving null, no view is made; the library then
            // draws its default window of title and snippet.
            if (infoWindowView == null) infoWindowView = infoWindowAdapter.getInfoContents(marker);
        }
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on a drawn marker: the click listener first, else the marker's info window opens. */
    public void tap(Marker marker) {
        // When the listener does not consume the tap, the library also moves the camera to the
        // marker; here only the info window opens.
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<GroundOverlay> getGroundOverlays() {
        return groundOverlays;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
