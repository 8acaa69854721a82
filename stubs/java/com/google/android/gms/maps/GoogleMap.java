// Stand-in for the Google Maps SDK (needs Google Play services, absent here): a plain map that keeps
// its markers, lines, camera, type, traffic flag and listeners, and draws them on a flat background
// (Web Mercator projection, no tiles).
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final MapSurface surface;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    int mapType = MAP_TYPE_NORMAL;
    boolean trafficEnabled;
    boolean myLocationEnabled;
    OnMarkerClickListener markerClickListener;
    OnCameraIdleListener cameraIdleListener;
    OnMapClickListener mapClickListener;
    InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    private CancelableCallback pendingCallback;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        uiSettings = new UiSettings(surface.myLocationButton);
    }

    public void setMapType(int type) {
        mapType = type;
        surface.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        surface.invalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        surface.invalidate();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        surface.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, surface::invalidate);
        polylines.add(polyline);
        surface.invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
        surface.invalidate();
    }

    /** Returns the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        // The real GoogleMap has no getMarkers; this stub adds it and returns a copy, so changing
        // the returned list leaves the map as it is.
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.target.resolve(this));
        handler.post(this::cameraIdle);
    }

    /** A move of the default length, half a second. */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 500, null);
    }

    /** Jumps to the new camera and reports the end of the move after the given time. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        stopAnimation();
        setCamera(update.target.resolve(this));
        pendingCallback = callback;
        // A zero or negative duration runs at once here, where the real SDK throws
        // IllegalArgumentException for a duration that is not positive.
        handler.postDelayed(() -> {
            if (callback != null && pendingCallback == callback) {
                pendingCallback = null;
                callback.onFinish();
            }
            cameraIdle();
        }, Math.max(0, durationMs));
    }

    /** Ends the camera move in progress, as a new move or a drag on the map does: its callback hears onCancel. */
    public void stopAnimation() {
        if (pendingCallback != null) {
            CancelableCallback interrupted = pendingCallback;
            pendingCallback = null;
            interrupted.onCancel();
        }
    }

    void setCamera(CameraPosition position) {
        camera = position;
        surface.layoutInfoWindow();
        surface.invalidate();
    }

    void cameraIdle() {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /** A tap on the map at (x, y): the top-most marker under it, else the map itself. */
    void click(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (surface.markerBounds(marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    void hideInfoWindow() {
        infoWindowMarker = null;
        surface.setInfoWindow(null);
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        if (marker == infoWindowMarker) surface.layoutInfoWindow();
        surface.invalidate();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) hideInfoWindow();
        surface.invalidate();
    }

    /** Builds the window anew from the adapter on each call, so changed snippets show. */
    @Override
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) view = surface.defaultInfoWindow(marker);
        infoWindowMarker = marker;
        surface.setInfoWindow(view);
    }

    // Web Mercator: the world is 256 * 2^zoom pixels (times the density) wide.
    private double worldSize(float zoom) {
        return 256 * surface.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        double size = worldSize(camera.zoom);
        double x = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * size + surface.getWidth() / 2.0;
        double y = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * size + surface.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    LatLng fromScreen(float x, float y) {
        double size = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.longitude) + (x - surface.getWidth() / 2.0) / size;
        double my = mercatorY(camera.target.latitude) + (y - surface.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, mx * 360 - 180);
    }

    /** The camera that shows the whole box inside width x height less the padding. */
    CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        if (width <= 0 || height <= 0) {
            width = surface.getResources().getDisplayMetrics().widthPixels;
            height = surface.getResources().getDisplayMetrics().heightPixels;
        }
        double dx = Math.max(1e-9, mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude));
        double dy = Math.max(1e-9, mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
        double density = surface.getResources().getDisplayMetrics().density;
        // padding wider than a small view allows is cut to a quarter of it
        double padX = Math.min(padding, width / 4.0), padY = Math.min(padding, height / 4.0);
        double scale = Math.min((width - 2 * padX) / dx, (height - 2 * padY) / dy);
        float zoom = (float) Math.max(2, Math.min(21, Math.log(scale / (256 * density)) / Math.log(2)));
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, zoom, 0);
    }
}
