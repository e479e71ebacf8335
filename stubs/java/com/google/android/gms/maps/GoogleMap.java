// Stand-in for the Google Maps SDK's GoogleMap (old synchronous API): keeps the camera, markers, polylines and tile overlays of one MapView and calls its listeners.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {
    private static final String TAG = "StandInGoogleMap";
    /** Length of animateCamera(update, callback), in ms. */
    static final int DEFAULT_ANIMATION_MS = 300;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private ExecutorService tileLoader;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private boolean cameraChangePending;
    private Runnable animation;
    private CancelableCallback animationCallback;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    /** Moves the camera at once; the camera-change listener is called from the main looper afterwards. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.apply(camera, view.getWidth(), view.getHeight());
        cancelAnimation();
        setCamera(target);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /** The camera reaches the update's position after durationMs; a later move cancels the animation. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        final CameraPosition target = update.apply(camera, view.getWidth(), view.getHeight());
        cancelAnimation();
        animationCallback = callback;
        // The camera stays where it was until this runnable fires, then jumps to the target in one
        // step, so getCameraPosition and the camera-change listener never see intermediate
        // positions, unlike the SDK's gradual animation.
        animation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = animationCallback;
                animation = null;
                animationCallback = null;
                setCamera(target);
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        // A zero or negative duration is clamped to 0, and the move still happens on the next
        // looper pass; the SDK instead rejects a duration that is not strictly positive with
        // IllegalArgumentException.
        handler.postDelayed(animation, Math.max(0, durationMs));
    }

    /** A finger's drag by (dx, dy) pixels: the point under the finger stays under it. */
    void drag(float dx, float dy) {
        Point center = new Point(view.getWidth() / 2 - Math.round(dx), view.getHeight() / 2 - Math.round(dy));
        LatLng target = getProjection().fromScreenLocation(center);
        cancelAnimation();
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    /** The view's first layout: the camera-change listener hears the initial camera, as from the SDK. */
    void laidOut() {
        setCamera(camera);
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            CancelableCallback cancelled = animationCallback;
            animation = null;
            animationCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        loadVisibleTiles();
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    OnCameraChangeListener listener = onCameraChangeListener;
                    if (listener != null) {
                        listener.onCameraChange(camera);
                    }
                }
            });
        }
    }

    // listeners and settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag: nothing is drawn and no fixes are produced, so the listener hears
        // only locations passed to changeMyLocation, whereas the SDK shows a location layer and
        // gets fixes itself.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /** The stand-in has nothing to download, so the map counts as loaded once the main looper runs. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    // what a user or the location service does to the map

    /**
     * A tap on a marker: the click listener first; when it does not consume the tap, the marker's
     * info window opens. @return whether the listener consumed it
     */
    public boolean clickMarker(Marker marker) {
        // clickMarker, longClickMap and changeMyLocation have no counterpart in the SDK's
        // GoogleMap, where taps, long presses and location fixes come from the view and the
        // location layer; here a caller triggers them directly.
        OnMarkerClickListener listener = onMarkerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        return false;
    }

    /** A long press on the map at latLng. */
    public void longClickMap(LatLng latLng) {
        OnMapLongClickListener listener = onMapLongClickListener;
        if (listener != null) {
            listener.onMapLongClick(latLng);
        }
    }

    /** A new "my location" fix; reaches the listener only while my-location is enabled. */
    public void changeMyLocation(Location location) {
        OnMyLocationChangeListener listener = onMyLocationChangeListener;
        if (myLocationEnabled && listener != null) {
            listener.onMyLocationChange(location);
        }
    }

    // shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Keeps one info window open at a time and forgets removed markers. */
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onShowInfoWindow(Marker marker) {
            for (Marker other : markers) {
                if (other != marker) {
                    other.hideInfoWindow();
                }
            }
        }

        @Override
        public void onRemove(Marker marker) {
            markers.remove(marker);
        }
    };

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylineOwner, options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    private final Polyline.Owner polylineOwner = new Polyline.Owner() {
        @Override
        public void onRemove(Polyline polyline) {
            polylines.remove(polyline);
        }
    };

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlayOwner, options);
        tileOverlays.add(overlay);
        loadTiles(overlay);
        return overlay;
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    private final TileOverlay.Owner tileOverlayOwner = new TileOverlay.Owner() {
        @Override
        public void onRemove(TileOverlay overlay) {
            tileOverlays.remove(overlay);
        }
    };

    // tiles

    private void loadVisibleTiles() {
        for (TileOverlay overlay : tileOverlays) {
            loadTiles(overlay);
        }
    }

    /** Asks the overlay's provider, off the main thread, for each tile the view shows at the camera's zoom. */
    private void loadTiles(final TileOverlay overlay) {
        if (!overlay.isVisible()) {
            return;
        }
        final int zoom = (int) Math.max(0, Math.min(CameraUpdateFactory.MAX_ZOOM, Math.floor(camera.zoom)));
        int tiles = 1 << zoom;
        double scale = Projection.TILE_SIZE * tiles;
        double centerX = Projection.worldX(camera.target.longitude) * scale;
        double centerY = Projection.worldY(camera.target.latitude) * scale;
        int halfW = view.getWidth() / 2;
        int halfH = view.getHeight() / 2;
        int minX = (int) Math.floor((centerX - halfW) / Projection.TILE_SIZE);
        int maxX = (int) Math.floor((centerX + halfW) / Projection.TILE_SIZE);
        int minY = Math.max(0, (int) Math.floor((centerY - halfH) / Projection.TILE_SIZE));
        int maxY = Math.min(tiles - 1, (int) Math.floor((centerY + halfH) / Projection.TILE_SIZE));
        synchronized (this) {
            if (tileLoader == null) {
                // Every provider call runs on this single daemon thread, one tile after another,
                // while the SDK may call a TileProvider from several threads at once.
                tileLoader = Executors.newSingleThreadExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "StandInTileLoader");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    final int tileX = ((x % tiles) + tiles) % tiles;
                    final int tileY = y;
                    if (overlay.hasTile(tileX, tileY, zoom)) {
                        continue;
                    }
                    tileLoader.execute(() -> {
                        try {
                            if (!overlay.hasTile(tileX, tileY, zoom)) {
                                overlay.fetchTile(tileX, tileY, zoom);
                            }
                        } catch (RuntimeException e) {
                            Log.w(TAG, "Tile " + zoom + "/" + tileX + "/" + tileY + " failed", e);
                        }
                    });
                }
            }
        }
    }

    /** Stops loading tiles; called when the MapView is destroyed. */
    synchronized void shutdown() {
        cancelAnimation();
        if (tileLoader != null) {
            tileLoader.shutdownNow();
            tileLoader = null;
        }
    }
}
