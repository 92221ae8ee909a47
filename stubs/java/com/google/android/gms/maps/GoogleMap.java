// Stand-in for Google Play services' map (not on these machines): no renderer, so the map keeps
// its camera, type, markers and polylines in memory and logs each change under the tag GoogleMap.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String TAG = "GoogleMap";
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    // No my-location dot is drawn here, so nothing taps it
    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only logs; the real map throws SecurityException when location permission has not been
        // granted.
        Log.i(TAG, "my-location layer " + enabled);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        Log.i(TAG, "map type " + type);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        Log.i(TAG, "camera " + camera);
        idle();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, where the real map animates over time before its camera goes idle.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        Log.i(TAG, "marker at " + options.getPosition());
        // This Marker is tied to nothing, unlike the real one, whose setters change the drawn
        // marker.
        return new Marker();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        Log.i(TAG, "polyline of " + options.getPoints().size() + " points, colour " + Integer.toHexString(options.getColor()));
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        Log.i(TAG, "cleared");
    }

    // The first time a map is handed out it has "loaded": the camera is then at rest
    void load() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedCallback != null) mapLoadedCallback.onMapLoaded();
        idle();
    }

    private void idle() {
        handler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }
}
