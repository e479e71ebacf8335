/*
 * Wraps a map view so that the map's own gestures and controls are off by default, with touches
 * routed through a gesture detector to an OnMapEventListener as click, long-press, pan and zoom
 * events. Markers come from filtered place lists, directions, a person's notes or single points,
 * and each one is kept in `markers` paired with a MarkerExtra that later feeds the callout, route
 * and place screens. Tapping a marker, when enabled, centres the camera and then shows a custom
 * callout view placed over the marker inside the fragment's map_layout. Several methods briefly
 * swap in a one-shot camera-change listener and afterwards restore defaultCameraChangeListener, so
 * the camera listener is shared state. setFragment must run before any method that reads strings,
 * views or the display through the fragment.
 */
package jp.minodex.core.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Note;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.json.google.response.DirectionsResponse;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.PlaceFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.fragment.RouteFragment;
import jp.ixsavel.kcv1.R;

/**
 * Extends MapView
 */
public class CoreMapView extends MapView implements GestureDetector.OnGestureListener {


    /**
     * Zoom used by initializeMap(LatLng) when it centres on a location because no markers exist
     * yet.
     */
    private static float INITIAL_MAP_ZOOM_LEVEL = 14;
    /**
     * Zoom seen at the previous dispatchDraw. Its start value of -1 is a level no camera reports,
     * so the first draw with a map and a listener counts as a zoom change.
     */
    private float oldZoomLevel = -1;
    /**
     * Position in `markers` of the travel marker added by addRouteGuidance, read back by
     * animateRouteGuidanceTo; -1 until a route guidance marker is added.
     */
    private int indexForRouteGuidanceMarker = -1;

    /**
     * Fed every touch from dispatchTouchEvent; this view is its listener, so taps and long presses
     * arrive in onSingleTapUp and onLongPress.
     */
    private GestureDetector gestureDetector;
    private Fragment fragment;
    private OnMapEventListener listener;
    private OnMarkerAnimationListener markerAnimationListener;
    /**
     * Route lines added by addPolylines; clearPolylines removes them from the map and swaps in a
     * fresh list.
     */
    private List<Polyline> polylines;
    /**
     * Each marker added through the addMarker paths, paired with the extra data its callout and
     * follow-up screens read. The AR indicator and home arrow are kept out of this list, so
     * clearMarkers leaves them on the map.
     */
    private List<Pair<Marker, MarkerExtra>> markers;
    /**
     * Last camera update built by the marker and route methods; it is only passed on to moveCamera
     * or animateCamera.
     */
    private CameraUpdate cameraUpdate;
    /**
     * True from ACTION_DOWN until ACTION_UP, as tracked by onTouchEvent.
     */
    private boolean isMapTouched;
    /**
     * Callout view currently placed in the fragment's map_layout. It is set only after the callout
     * has been positioned, and clearCallout resets it to null.
     */
    private LinearLayout callout;
    /**
     * Route guidance sheet while it is attached to the activity's content view; null once it is
     * hidden.
     */
    LinearLayout actionSheet;
    /**
     * Place whose callout was last popped up; clearCallout resets it, so every touch on the view
     * clears it.
     */
    private Place selectedPlace;
    /**
     * Default display of the fragment's activity, taken in setFragment; initializeMap uses its
     * size when a bounds move needs explicit dimensions.
     */
    private Display display;
    /**
     * Single AR direction marker; addArIndicator removes the previous one before adding a new one.
     */
    private Marker arIndicator;
    private Marker arHomeArrow;
    private Location userLocation;
    /**
     * Created on the thread that constructs the view; addMarker(Place) uses it to delay showing
     * the callout.
     */
    private Handler handler = new Handler();
    private TileOverlay tileOverlay;
    /**
     * Current base tile mode. The dev mode is the starting value and builds a provider that is set
     * not visible.
     */
    private String tileMode = AppConfig.MAP_TILE_MODE_DEV;
    private String hazardMode = null;
    /**
     * Provider behind tileOverlay, rebuilt on every setTileMode call.
     */
    private TileImageProvider tileImageProvider;
    private TileOverlay hazardOverlay;
    /**
     * Provider behind hazardOverlay, rebuilt on each addHazardOverlayIfNeeded call while a hazard
     * mode is set.
     */
    private HazardImageProvider hazardImageProvider;


    public CoreMapView(Context context) {
        super(context);
        commonSetup(context);
    }

    public CoreMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonSetup(context);
    }

    public CoreMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonSetup(context);
    }

    public CoreMapView(Context context, GoogleMapOptions options) {
        super(context, options);
        commonSetup(context);
    }

    /**
     * Shared by all four constructors. In the layout editor (edit mode) nothing is set up, so the
     * gesture detector and the lists stay null there.
     */
    private void commonSetup(Context context) {
        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(this);

            initializeMap();

            markers = new ArrayList<>();
            polylines = new ArrayList<>();
        }
    }

    /**
     * Uses the last location known to CoreLocationManager as the starting centre; with no
     * location, null is passed and the camera is left where it is.
     */
    public void initializeMap() {
        if (getMap() != null) {
            if (CoreLocationManager.getInstance().hasLocation()) {
                LatLng latLng = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude());
                initializeMap(latLng);
            } else {
                initializeMap(null);
            }
        }
    }

    public String getHazardMode() {
        return hazardMode;
    }

    /**
     * Removes any current overlay first, so a new mode replaces the old layer and null leaves no
     * hazard layer at all.
     */
    public void setHazardMode(String hazardMode) {
        this.hazardMode = hazardMode;
        removeHazardOverlay();
        if (hazardMode != null) {
            addHazardOverlayIfNeeded();
        }
    }

    /**
     * The overlay is added only while none exists. Its zIndex of 1 draws it above the base tile
     * overlay, which setTileMode gives zIndex 0 in non-dev modes.
     */
    public void addHazardOverlayIfNeeded() {
        if (hazardMode != null) {
            hazardImageProvider = new HazardImageProvider(getContext(), hazardMode, "png");
            if (hazardOverlay == null) {
                hazardOverlay = getMap().addTileOverlay(new TileOverlayOptions()
                        .zIndex(1f)
                        .visible(true)
                        .tileProvider(hazardImageProvider));
            }
        }
    }

    /**
     * The field is nulled so the next addHazardOverlayIfNeeded creates a fresh overlay instead of
     * keeping a removed one.
     */
    public void removeHazardOverlay() {
        if (hazardOverlay != null) {
            hazardOverlay.remove();
            hazardOverlay = null;
        }
    }

    public String getTileMode() {
        return tileMode;
    }

    /**
     * Replaces the base tile layer. The old overlay is removed first, then a 256×256 tile provider
     * is built for the new mode.
     */
    public void setTileMode(String tileMode) {
        this.tileMode = tileMode;
        if (tileOverlay != null) {
            tileOverlay.remove();
        }

        // Dev mode asks for the "std" tile set but marks the provider not visible, and adds the
        // overlay without an explicit zIndex.
        if (this.tileMode.equals(AppConfig.MAP_TILE_MODE_DEV)) {
            tileImageProvider = new TileImageProvider(getContext(), 256, 256, "map", "std");
            tileImageProvider.setVisible(false);
            tileOverlay = getMap().addTileOverlay(new TileOverlayOptions()
                    .visible(true)
                    .tileProvider(tileImageProvider));
        } else {
            // Any other mode uses the mode string itself as the tile set name and shows it at
            // zIndex 0, under the hazard layer.
            tileImageProvider = new TileImageProvider(getContext(), 256, 256, "map", this.tileMode);
            tileImageProvider.setVisible(true);
            tileOverlay = getMap().addTileOverlay(new TileOverlayOptions()
                    .zIndex(0f)
                    .visible(true)
                    .tileProvider(tileImageProvider));
        }
    }

    /**
     * Configures a freshly obtained map. Offline, or with no main activity, it switches to the GSI
     * standard tiles. It turns off zoom controls, the location button and every built-in gesture,
     * since touches are handled by this view. It then moves the camera only when latLng is given.
     */
    public void initializeMap(LatLng latLng) {
        if (getMap() != null) {
            // A missing main activity is treated the same as having no network.
            if (AppConfig.getInstance().getMainActivity() == null
                    || !AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
               setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
            }
            getMap().getUiSettings().setZoomControlsEnabled(false);
            getMap().getUiSettings().setMyLocationButtonEnabled(false);
            //Disable all default gestures.
            getMap().getUiSettings().setAllGesturesEnabled(false);

            // My-location display is switched on only once the map has loaded.
            getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    getMap().setMyLocationEnabled(true);
                }
            });

            // Returning true consumes the tap, so the map shows no info window;
            // setOnMarkerClickEnabled later swaps this listener for one that can open the custom
            // callout.
            getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    //Disable default onMarkerClick for Marker info window.
                    return true;
                }
            });

            // Each fix from the map is kept for getUserLocation and also handed to
            // CoreLocationManager, so other code can read the map's location.
            getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                public void onMyLocationChange(Location location) {
                    userLocation = location;
                    CoreLocationManager.getInstance().setMapViewLocation(location);
                }
            });


            //Fit existing markers if any, otherwise center on the given location.
            if (latLng != null) {
                // Existing markers win over the given point: the camera fits all of them, and
                // latLng is only used when the list is empty.
                if (markers.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Pair<Marker, MarkerExtra> marker : markers) {
                        builder.include(marker.first.getPosition());
                    }
                    Log.e(AppUtil.getTag(), display.getWidth() + ", " + display.getHeight());
                    // The padding-only bounds form needs the view to be laid out. If it throws,
                    // the second form passes the display's width and height instead. Both branches
                    // return before the default camera listener below is installed.
                    try {
                        getMap().moveCamera(CameraUpdateFactory
                                .newLatLngBounds(builder.build(), 50));
                        return;
                    } catch (Exception e) {
                        getMap().moveCamera(CameraUpdateFactory
                                .newLatLngBounds(builder.build(), display.getWidth(),
                                        display.getHeight(), 50));
                        return;
                    }
                } else {
                    // No markers, so the camera centres on the point at INITIAL_MAP_ZOOM_LEVEL
                    // (14).
                    getMap().moveCamera(CameraUpdateFactory
                            .newLatLngZoom(latLng, INITIAL_MAP_ZOOM_LEVEL));
                }
            }

            // Reached after centring on a point or when latLng is null; every camera change from
            // here on is reported as onPan.
            if (getMap() != null) {
                getMap().setOnCameraChangeListener(defaultCameraChangeListener);
            }
        }
    }

    /**
     * Standing camera listener that turns every camera change into onPan. Methods that need
     * one-off behaviour install their own listener and put this one back when done.
     */
    private GoogleMap.OnCameraChangeListener defaultCameraChangeListener =
            new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (listener != null) {
                Log.e(AppUtil.getTag(), "Dispatch #onPan().");
                listener.onPan();
            }
        }
    };

    /**
     * Replaces the marker click listener. When enabled, a tap opens the custom callout; in both
     * cases the default info window stays suppressed because true is returned.
     */
    public void setOnMarkerClickEnabled(final boolean enabled) {
        if (getMap() != null) {
            getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (enabled) {
                        presentCallout(marker);
                    }
                    //Disable default onMarkerClick for Marker info window.
                    return true;
                }
            });
        }
    }

    /**
     * Turns the map's built-in gestures back on or off; initializeMap switches them all off.
     */
    public void setGestureEnabled(boolean enabled) {
        if (getMap() != null) {
            getMap().getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    /**
     * Projects the pixel at the view's centre back to a coordinate. For example, a 1080×1920 view
     * uses point (540, 960). Before layout, width and height are 0, so the top-left point is used.
     */
    public LatLng getCenterLatLng() {
        int width = this.getWidth();
        int height = this.getHeight();
        Point point = new Point(width / 2, height / 2);

        LatLng latLng = this.getMap().getProjection().fromScreenLocation(point);
        return latLng;
    }

    /**
     * Returns the live list. clearMarkers replaces the list object, so a reference held from here
     * no longer tracks later markers after a clear.
     */
    public List<Pair<Marker, MarkerExtra>> getMarkers() {
        return markers;
    }

    public void setMarkerAnimationListener(OnMarkerAnimationListener markerAnimationListener) {
        this.markerAnimationListener = markerAnimationListener;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    /**
     * Builds a new LatLng from the last fix the map reported; null until the first fix arrives.
     */
    public LatLng getUserLatLng() {
        return (userLocation == null) ? null
                : new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
    }

    public void setListener(OnMapEventListener listener) {
        this.listener = listener;
    }

    /**
     * The map gets the event first through super, then the gesture detector sees it for tap and
     * long-press detection. Any touch at all dismisses the callout and clears selectedPlace. The
     * return value comes from onTouchEvent, which reports the event as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        clearCallout();
        return onTouchEvent(ev);
    }

    /**
     * Only tracks whether a finger is down; this implementation returns true for every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isMapTouched = false;
            // A click reaches the listener once, from the gesture detector's onSingleTapUp.
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isMapTouched = true;
        }
        return (true);
    }

    /**
     * Runs on every draw. When the camera zoom differs from the previous draw, onZoom fires, so a
     * smooth zoom reports on each frame in which the level changed.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (getMap() != null) {
            if (getMap().getCameraPosition().zoom != oldZoomLevel && listener != null) {
                //Map has changed zoom
                listener.onZoom();
            }
            // Stored whether or not a listener is set, so setting a listener later does not
            // trigger a stale zoom event.
            oldZoomLevel = getMap().getCameraPosition().zoom;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * A completed single tap becomes the listener's onClick.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (listener != null) {
            listener.onClick();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listener != null && !isMapTouched) {
        }
        return false;
    }

    /**
     * Forwarded to the listener as onLongPress.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (listener != null) {
            listener.onLongPress();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void changeMapProviderType(){
    }


    /**
     * Hides each marker's info window, removes the marker from the map, then starts a new list. An
     * empty list is left as it is.
     */
    public void clearMarkers() {
        if (markers.size() >= 1) {
            for (Pair<Marker, MarkerExtra> pair : markers) {
                pair.first.hideInfoWindow();
                pair.first.remove();
            }
            markers = new ArrayList<>();
        }
    }

    /**
     * Single marker directions
     */
    public void addMarkers(DirectionsResponse directions, MarkerExtra targetExtra) {

        // Add markers
        Pair<LatLng, LatLng> points = directions.getTerminalPoints();
        BitmapDescriptor icon = null;

        // The second terminal point gets the green pin titled as the current location and the
        // first gets the red pin with the target's title. Both go through addMarker without a
        // place, and existing markers are kept.
        icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_green);
        // Reads its title string through `fragment`, so setFragment must have been called.
        addMarker(points.second, this.fragment.getString(R.string.map_route_guidance_current_location_title), null, icon, null);

        icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_red);
        addMarker(points.first, targetExtra.getTitle(), null, icon, null);

        // Calculate bounds of all points
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds cover the whole route polyline, not just its two ends.
        for (LatLng point : directions.getPolylinePoints()) {
            builder.include(point);
        }

        // Move to bounds shape
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);

        //Null check for map
        if (getMap() != null) {
            // First fits the whole route, then re-centres on the current-location end while
            // keeping the fitted zoom, tilt and bearing.
            getMap().moveCamera(cameraUpdate);

            //Adjust point of reference
            CameraPosition oldPos = getMap().getCameraPosition();
            CameraPosition position = new CameraPosition(points.second, oldPos.zoom, oldPos.tilt,
                    oldPos.bearing);
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            getMap().moveCamera(update);
        }

    }

    /**
     * Rebuilds every marker from a place list. The previous markers and callout are cleared first,
     * then only places whose annotation image matches an enabled filter key are drawn. Pins switch
     * to a "_high" variant when they sit more than 6 m above originalLowest. The camera fit over
     * the new points is deferred to the next camera change.
     */
    public void addMarkers(PlaceResponse places, List<Filter> filters, double originalLowest, LatLng center) {
        clearMarkers();
        clearCallout();

        BitmapDescriptor icon = null;
        if (center == null) center = getCenterLatLng();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int c = 0;
        if (places != null) {
            for (Place place : places.getPlaces()) {
                boolean on = false;
                // The first filter whose key equals the place's annotation image decides; a place
                // with no matching filter stays off and is skipped.
                for (Filter filter : filters) {
                    if (place.getAnnotationImage().equals(filter.getKey())) {
                        on = filter.isOn();
                        break;
                    }
                }
                if (on) {
                    String key = "";
                    // The regex splits between a lowercase letter and a capital, and before a
                    // capital followed by a lowercase letter. For example, "ShelterPinAed" becomes
                    // "Shelter", "Pin", "Aed", then "shelter_pin_aed_".
                    for (String k : place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                        // Lowercase against Locale
                        key += k.toLowerCase(Locale.getDefault()) + "_";
                    }
                    // Continuing the example, the key becomes "shelter_pin_aed" and the resource
                    // name "drawable/map_shelter_pin_aed".
                    key = key.substring(0, key.length() - 1); // Remove last underscore

                    String pin = "drawable/map_" + key;
                    // Altitude is a string parsed to a double. With originalLowest 12.0, an
                    // altitude of "19.5" is above 18.0, so the pin becomes
                    // map_shelter_pin_aed_high.
                    if (place.getAltitude() != null && Double.valueOf(place.getAltitude()) > originalLowest + 6.0) {
                        pin = "drawable/map_" + key + "_high";
                    }

                    // getIdentifier returns 0 when no drawable by that name exists; such a key
                    // gets the red shelter pin.
                    int imageResource = getResources().getIdentifier(pin, null, getContext().getPackageName());
                    if (imageResource == 0) imageResource = R.drawable.map_shelter_pin_red;
                    icon = BitmapDescriptorFactory.fromResource(imageResource);

                    // Latitude and longitude arrive as strings; a value that does not parse throws
                    // NumberFormatException from here.
                    LatLng latLng = new LatLng(Double.valueOf(place.getLatitude()),
                            Double.valueOf(place.getLongitude()));
                    // The address is the default snippet, but any place with an altitude shows the
                    // altitude caption with "m" instead.
                    String snippet = place.getAddress();
                    if (place.getAltitude() != null) {
                        snippet = this.fragment.getString(R.string.place_caption_for_level_altitude) + place.getAltitude() + "m";
                    }

                    // AED補正処理
                    if (place.getAnnotationImage() != null
                            && place.getAnnotationImage().equals("ShelterPinAed")) {
                        // A non-empty server distance only enables this path. The distance shown
                        // is recomputed from the current location to the place and replaces the
                        // snippet.
                        if (place.getDistance() != null && place.getDistance().length() > 0) {
                            if (CoreLocationManager.getInstance().hasLocation()) {
                                Double distance = CoreLocationManager.distance(CoreLocationManager
                                                .getInstance().getLocation().getLatitude(),
                                        CoreLocationManager.getInstance().getLocation()
                                                .getLongitude(), Double.valueOf(place.getLatitude()),
                                        Double.valueOf(place.getLongitude()), 1);
                                // Metres are shown as whole numbers, e.g. 850.4 gives "850" with
                                // the metre unit.
                                String distanceString = String.format("%.0f", distance);
                                String unitString = this.fragment.getString(R.string
                                        .ar_compass_distance_unit_m);

                                // From 1000 on, the value switches to kilometres with one decimal,
                                // e.g. 1234.0 gives "1.2" with the km unit.
                                if (distance >= 1000) {
                                    unitString = this.fragment.getString(R.string.ar_compass_distance_unit_km);
                                    distanceString = String.format("%.1f", distance / 1000);
                                }

                                snippet = this.fragment.getString(R.string.place_caption_for_level_distance) +
                                        distanceString + unitString;
                            }
                        }
                    }

                    // Passing the place stores it in the MarkerExtra, which the callout,
                    // getMarkerWithPlace and the place and route screens read later.
                    addMarker(latLng, place.getTitle(), snippet, icon, place);
                    builder.include(latLng);
                    // Counts the points put into the bounds builder, so the later fit is skipped
                    // when nothing was included.
                    c++;
                }
            }
            // The user's location is added only when the response holds no places. If places exist
            // but all are filtered out, c stays 0 and the camera is not moved.
            if (CoreLocationManager.getInstance().hasLocation() && places.getPlaces().size() <= 0) {
                builder.include(new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude()));
                c++;
            }

            if (getMap() != null) {
                // Copied into a final local so the anonymous listener can capture it; builder is
                // captured the same way.
                final int finalC = c;
                // One-shot listener: the fit waits for the next camera change instead of running
                // now.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // The listener removes itself first, so this handler runs only once.
                        getMap().setOnCameraChangeListener(null);
                        if (listener != null) {
                            listener.onPan();
                        }
                        if (finalC > 0) {
                            //Try moving the camera with bounds
                            try {
                                // The padding-only bounds form throws IllegalStateException before
                                // the map view has been laid out; the catch then retries on the
                                // next global layout.
                                getMap().moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(builder.build(), 50));
                            } catch (IllegalStateException e) {
                                //Map has not been properly initialized, listen for initialization and redraw marker update
                                if (getViewTreeObserver().isAlive()) {
                                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @SuppressLint("NewApi") // We check which build version we are using.
                                        @Override
                                        public void onGlobalLayout() {
                                            // removeOnGlobalLayoutListener exists only from API
                                            // 16, so older versions use the deprecated name; both
                                            // unregister this listener so the retry happens once.
                                            if (Build.VERSION.SDK_INT < 16) {
                                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            getMap().moveCamera(CameraUpdateFactory
                                                    .newLatLngBounds(builder.build(), 50));
                                        }
                                    });
                                }
                            }
                        }
                        // Whichever path ran, later camera changes go back to the plain onPan
                        // listener.
                        if (getMap() != null) {
                            getMap().setOnCameraChangeListener(defaultCameraChangeListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same marker building as the four-argument version, but places must not be null and the centre
     * is not used; the bounds move is skipped when no point was included.
     */
    public void addMarkers(PlaceResponse places, List<Filter> filters, double originalLowest) {
        clearMarkers();
        clearCallout();
        BitmapDescriptor icon = null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int c = 0;
        // Here `places` is dereferenced directly, so null throws instead of being skipped.
        for (Place place : places.getPlaces()) {
            boolean on = false;
            for (Filter filter : filters) {
                if (place.getAnnotationImage().equals(filter.getKey())) {
                    on = filter.isOn();
                    break;
                }
            }
            if (on) {
                String key = "";
                for (String k : place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                    // Lowercase against Locale
                    key += k.toLowerCase(Locale.getDefault()) + "_";
                }
                key = key.substring(0, key.length() - 1); // Remove last underscore

                String pin = "drawable/map_" + key;
                // Same threshold: with originalLowest 0.0, altitude "6.0" keeps the normal pin,
                // since the test is strictly greater than 6.0.
                if (place.getAltitude() != null && Double.valueOf(place.getAltitude()) > originalLowest + 6.0) {
                    pin = "drawable/map_" + key + "_high";
                }

                int imageResource = getResources().getIdentifier(pin, null, getContext().getPackageName());
                if (imageResource == 0) imageResource = R.drawable.map_shelter_pin_red;
                icon = BitmapDescriptorFactory.fromResource(imageResource);

                LatLng latLng = new LatLng(Double.valueOf(place.getLatitude()),
                        Double.valueOf(place.getLongitude()));
                String snippet = place.getAddress();
                if (place.getAltitude() != null) {
                    snippet = this.fragment.getString(R.string.place_caption_for_level_altitude) +
                            place.getAltitude() + "m";
                }

                // AED補正処理
                if (place.getAnnotationImage() != null && place.getAnnotationImage().equals("ShelterPinAed")) {
                    if (place.getDistance() != null && place.getDistance().length() > 0) {
                        if (CoreLocationManager.getInstance().hasLocation()) {
                            Double distance = CoreLocationManager.distance(
                                    CoreLocationManager.getInstance().getLocation().getLatitude(),
                                    CoreLocationManager.getInstance().getLocation().getLongitude(),
                                    Double.valueOf(place.getLatitude()),
                                    Double.valueOf(place.getLongitude()), 1);

                            // Same formatting as in the other builders: under 1000 it shows whole
                            // metres, from 1000 it shows kilometres with one decimal.
                            String distanceString = String.format("%.0f", distance);
                            String unitString = this.fragment.getString(R.string.ar_compass_distance_unit_m);

                            if (distance >= 1000) {
                                unitString = this.fragment.getString(R.string.ar_compass_distance_unit_km);
                                distanceString = String.format("%.1f", distance / 1000);
                            }
                            snippet = this.fragment.getString(R.string.place_caption_for_level_distance) +
                                    distanceString + unitString;
                        }
                    }
                }

                addMarker(latLng, place.getTitle(), snippet, icon, place);
                builder.include(latLng);
                c++;
            }
        }
        // Again the user's location only enters the bounds when the response has no places at all.
        if (CoreLocationManager.getInstance().hasLocation() && places.getPlaces().size() <= 0) {
            builder.include(new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(),
                    CoreLocationManager.getInstance().getLocation().getLongitude()));
            c++;
        }
        if (getMap() != null) {
            final int finalC = c;
            // Unlike the four-argument version, this listener stays installed while it moves the
            // camera and has no fallback for an unlaid-out map; it hands back to the default
            // listener at the end.
            getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (listener != null) {
                        listener.onPan();
                    }
                    if (finalC > 0) {
                        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    }
                    if (getMap() != null) {
                        getMap().setOnCameraChangeListener(defaultCameraChangeListener);
                    }
                }
            });
        }
    }

    /**
     * Shows one place without filters or the altitude "_high" variant. It moves the camera to zoom
     * 17 on the place and opens its callout 500 ms later. Existing markers are not cleared.
     */
    public void addMarker(Place place) {
        String key = "";
        if (place.getAnnotationImage() != null) {
            for (String k : place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                key += k.toLowerCase(Locale.getDefault()) + "_";
            }
            // Same key building as the list versions, e.g. "ShelterPinAed" gives
            // "shelter_pin_aed".
            key = key.substring(0, key.length() - 1); // Remove last underscore
        } else {
            // A place without an annotation image asks for the red shelter pin directly.
            key = "shelter_pin_red";
        }

        String pin = "drawable/map_" + key;
        int imageResource = getResources().getIdentifier(pin, null, getContext().getPackageName());
        // A key with no drawable of that name resolves to 0 and falls back to the red shelter pin.
        if (imageResource == 0) imageResource = R.drawable.map_shelter_pin_red;

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(imageResource);

        LatLng latLng = new LatLng(Double.valueOf(place.getLatitude()),
                Double.valueOf(place.getLongitude()));

        String snippet = place.getAddress();
        if (place.getAltitude() != null) {
            // Reads the caption through `fragment`, so setFragment must already have been called.
            snippet = fragment.getString(R.string.place_caption_for_level_altitude) +
                    place.getAltitude() + "m";
        }

        // AED補正処理
        if (place.getAnnotationImage() != null &&
                place.getAnnotationImage().equals("ShelterPinAed")) {
            if (place.getDistance() != null && place.getDistance().length() > 0) {
                if (CoreLocationManager.getInstance().hasLocation()) {
                    Double distance = CoreLocationManager.distance(
                            CoreLocationManager.getInstance().getLocation().getLatitude(),
                            CoreLocationManager.getInstance().getLocation().getLongitude(),
                            Double.valueOf(place.getLatitude()),
                            Double.valueOf(place.getLongitude()), 1);

                    String distanceString = String.format("%.0f", distance);
                    String unitString = this.fragment.getString(R.string.ar_compass_distance_unit_m);

                    if (distance >= 1000) {
                        unitString = this.fragment.getString(R.string.ar_compass_distance_unit_km);
                        distanceString = String.format("%.1f", distance / 1000);
                    }
                    snippet = this.fragment.getString(R.string.place_caption_for_level_distance) +
                            distanceString + unitString;
                }
            }
        }
        // Final so the delayed Runnable can capture it. The callout opens only if this marker's
        // extra reports a callout.
        final Marker marker = addMarker(latLng, place.getTitle(), snippet, icon, place);
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);
        getMap().moveCamera(cameraUpdate);
        // The callout is requested 500 ms after the camera move has been issued, on the handler
        // created with the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presentCallout(marker);
            }
        }, 500);
    }

    /**
     * Adds one red pin per note whose last known location parses as "lat,lng". The marker for the
     * last note, titled as the last known location, is returned, and the camera fits all the pins.
     */
    public Marker addMarkers(Person person) {

        // Calculate bounds of all points
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_red);

        // Counts the notes that produced a marker, and doubles as the position checked against the
        // last note.
        Integer i = 0;
        Marker marker = null;

        for (Note n : person.getNotes()) {

            // Check validity
            if (n.getLastKnownLocation() != null && n.getLastKnownLocation().length() != 0) {
                // Only a value with exactly one comma gives two parts; others are skipped without
                // a marker.
                String[] l = n.getLastKnownLocation().split(",");
                if (l.length == 2) {
                    LatLng latLng;
                    try {
                        latLng = new LatLng(Double.valueOf(l[0]), Double.valueOf(l[1]));
                    } catch (NumberFormatException e) {
                        continue;    // Not a "lat,lng" pair; skip this note.
                    }
                    // i counts parsed notes only. For example, with 3 notes that all parse, the
                    // third sees i == 2 and gets the last-known title and the entry date as
                    // snippet. If an earlier note was skipped, no note matches and null is
                    // returned.
                    if (i == person.getNotes().size() - 1) {
                        marker = addMarker(latLng,
                                getContext().getString(R.string.title_safty_map_last_known_location),
                                AppUtil.parseEntryDate(n.getEntryDate()), icon, null);
                    } else {
                        // Earlier positions use the parsed entry date as the title and have no
                        // snippet.
                        addMarker(latLng, AppUtil.parseEntryDate(n.getEntryDate()), null, icon, null);
                    }
                    builder.include(latLng);
                    i++;
                }
            }
        }

        //Null check for map
        if (getMap() != null) {
            // A fit needs at least one included point; with none, the camera stays put.
            if (i > 0) {
                getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }
            if (getMap() != null) {
                getMap().setOnCameraChangeListener(defaultCameraChangeListener);
            }
        }

        // Null when no note reached the last-position branch.
        return marker;
    }

    /**
     * Drops a bare marker with no title or place and centres on it at zoom 17.
     */
    public void addMarker(LatLng latLng, BitmapDescriptor icon) {
        addMarker(latLng, null, null, icon, null);
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);
        getMap().moveCamera(cameraUpdate);
    }

    /**
     * Shorthand for the anchor-less form, so the icon keeps the marker's default anchor.
     */
    private Marker addMarker(LatLng latLng, String title, String snippet, BitmapDescriptor icon, Place place) {
        return addMarker(latLng, title, snippet, icon, place, null);
    }

    /**
     * Builds options from the given pieces and records a MarkerExtra holding the same title,
     * snippet and place. A null latLng returns null and nothing is added.
     */
    private Marker addMarker(LatLng latLng, String title, String snippet, BitmapDescriptor icon,
                             Place place, Pair<Float, Float> anchor) {

        if (latLng == null) {
            return null;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);

        // Title/snippet?
        if (title != null) {
            options.title(title);
        }
        if (snippet != null) {
            options.snippet(snippet);
        }

        // Icon
        if (icon != null) {
            options.icon(icon);
        }

        // The anchor is a fraction of the icon; (0.5, 0.5) from addRouteGuidance centres the icon
        // on the point.
        if (anchor != null) {
            options.anchor(anchor.first, anchor.second);
        }

        MarkerExtra extra = new MarkerExtra(latLng, title, snippet, place);
        Marker marker = addMarker(options, extra);

        return marker;
    }

    /**
     * Every tracked marker passes through here, which keeps the map and the `markers` list in
     * step; getMap() must not be null.
     */
    public Marker addMarker(MarkerOptions options, MarkerExtra extra) {
        Marker marker = getMap().addMarker(options);
        markers.add(new Pair<Marker, MarkerExtra>(marker, extra));
        return marker;
    }

    /**
     * Replaces all tracked markers with one marker that drops onto latLng. It starts 200 px above
     * the target on screen and bounces down over about one second, moving every 16 ms.
     * markerAnimationListener.onDone is called when it lands.
     */
    public void animateMarker(final LatLng latLng, final BitmapDescriptor icon) {
        if (getMap() != null) {
            clearMarkers();
            Projection proj = getMap().getProjection();
            Point startPoint = proj.toScreenLocation(latLng);
            // A negative y offset moves the start point up the screen; it is converted back to a
            // coordinate with the current projection.
            startPoint.offset(0, -200);
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);

            final MarkerOptions options = new MarkerOptions();
            options.position(startLatLng);
            options.icon(icon);
            final Marker marker = getMap().addMarker(options);
            // An empty extra still gives the marker a pair in `markers`, so clearMarkers removes
            // it like any other.
            MarkerExtra extra = new MarkerExtra();
            markers.add(new Pair<Marker, MarkerExtra>(marker, extra));

            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final BounceInterpolator interpolator = new BounceInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // Elapsed time over 1000 ms is the animation's input; the loop stops once the
                    // bounce value reaches 1.0.
                    float t = interpolator.getInterpolation((float) elapsed / 1000);
                    // Linear blend from start to target: with t = 0.5 the marker sits halfway
                    // between startLatLng and latLng.
                    double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                    double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                    marker.setPosition(new LatLng(lat, lng));
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    } else {
                        if (markerAnimationListener != null) {
                            markerAnimationListener.onDone();
                        }
                    }
                }
            });
        }
    }

    public void clearArHomeArrow() {
        if (arHomeArrow != null) {
            arHomeArrow.remove();
        }
    }

    /**
     * Replaces the previous home arrow with one centred on latLng and turned by rotation degrees.
     * The centre anchor makes it rotate in place, and it is not stored in `markers`.
     */
    public void addArHomeArrow(LatLng latLng, double rotation) {
        clearArHomeArrow();
        final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_ar_home);
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(icon);
        options.anchor((float) 0.5, (float) 0.5);
        options.rotation((float) rotation);
        arHomeArrow = getMap().addMarker(options);
    }

    public void clearArIndicator() {
        if (arIndicator != null) {
            arIndicator.remove();
        }
    }

    /**
     * Same pattern as the home arrow, with the indicator drawable and its own field.
     */
    public void addArIndicator(LatLng latLng, double rotation) {
        clearArIndicator();
        final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_ar_indicator);
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(icon);
        options.anchor((float) 0.5, (float) 0.5);
        options.rotation((float) rotation);
        arIndicator = getMap().addMarker(options);
    }

    /**
     * Finds the marker whose stored place has the same latitude and longitude strings. The
     * comparison is exact text, so "35.0" and "35.00" do not match. The first match wins, and null
     * is returned when nothing matches.
     */
    private Marker getMarkerWithPlace(Place place) {
        if (place == null || markers == null || markers.size() == 0) {
            return null;
        }
        for (Iterator<Pair<Marker, MarkerExtra>> i = markers.iterator(); i.hasNext(); ) {
            Pair<Marker, MarkerExtra> pair = i.next();
            if (pair.second != null && pair.second.getPlace() != null) {
                Place _place = pair.second.getPlace();
                if (_place.getLatitude().equals(place.getLatitude())
                        && _place.getLongitude().equals(place.getLongitude())) {
                    return pair.first;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the marker for selectedPlace through getMarkerWithPlace; null when no place is
     * selected.
     */
    private Marker getSelectedMarker() {
        return (selectedPlace == null) ? null
                : getMarkerWithPlace(selectedPlace);
    }


    /**
     * Events raised by this view: a tap, any camera change (onPan), a long press, and a zoom level
     * change seen while drawing.
     */
    public interface OnMapEventListener {
        public void onClick();

        public void onPan();

        public void onLongPress();

        public void onZoom();
    }

    /**
     * Called once when animateMarker's drop animation reaches its end.
     */
    public interface OnMarkerAnimationListener {
        public void onDone();
    }

    public void setCallout(LinearLayout callout) {
        this.callout = callout;
    }

    public LinearLayout getCallout() {
        return callout;
    }

    /**
     * The fragment must already be attached, because its activity is used to fetch the window
     * manager and default display. Strings, views and navigation elsewhere in this class go
     * through this fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        WindowManager wm = (WindowManager) this.fragment.getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    /**
     * Resets the selection and hides all info windows. When a fragment view exists, it also takes
     * the callout out of the fragment's map_layout. Called on every touch and before markers are
     * rebuilt.
     */
    public void clearCallout() {
        selectedPlace = null;
        if (markers != null) {
            for (Pair<Marker, MarkerExtra> pair : markers) {
                pair.first.hideInfoWindow();
            }
            if (callout != null && fragment != null && fragment.getView() != null) {
                FrameLayout sublayout = (FrameLayout) this.fragment.getView().findViewById(R.id.map_layout);
                sublayout.removeView(callout);
                callout = null;
            }
        }
    }

    /**
     * clearCallout and the addMarkers variants reset selectedPlace, so after rebuilding markers a
     * caller must call setSelectedPlace before this to bring the callout back.
     */
    public void presentSelectedCallout() {
        if (selectedPlace != null) {
            Marker marker = getSelectedMarker();
            if (marker != null) {
                presentCallout(marker);
            }
        }
    }

    /**
     * Clears any open callout, then finds the tapped marker in `markers`. Only a marker whose
     * extra has a callout is handled: the camera animates to it over 310 ms and the callout
     * appears on the next camera change.
     */
    private void presentCallout(Marker marker) {
        //Null check for map
        if (getMap() != null) {
            this.clearCallout();

            // Loop markers
            for (Iterator<Pair<Marker, MarkerExtra>> i = markers.iterator(); i.hasNext(); ) {
                final Pair<Marker, MarkerExtra> pair = i.next();

                // The first matching pair wins; the break stops the search, and an untracked
                // marker does nothing.
                if (marker.equals(pair.first) && pair.second.hasCallout()) {

                    // Center the map on the marker, then show the callout
                    CameraUpdate update = CameraUpdateFactory.newLatLng(marker.getPosition());
                    getMap().animateCamera(update, 310, null);
                    // One-shot listener: the first camera change, normally from the animation just
                    // started, pops the callout and then restores the default listener.
                    getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            if (listener != null) {
                                listener.onPan();
                            }
                            popupCallout(pair);
                            if (getMap() != null) {
                                getMap().setOnCameraChangeListener(defaultCameraChangeListener);
                            }
                        }
                    });

                    break;
                }
            }
        } else {
            //Null map
            Log.e(AppUtil.getTag(), "Google map is null.");
        }
    }

    /**
     * Inflates the callout, using the AED layout for AED places, and fills in the title and
     * snippet. It wires the route and info buttons and places the view just above the marker. Once
     * the callout is shown, the next camera change removes it.
     */
    private void popupCallout(final Pair<Marker, MarkerExtra> pair) {

        if (fragment != null) {

            // Only extras that carry a place update the selection, so presentSelectedCallout can
            // find the marker again later.
            if (pair.second != null && pair.second.getPlace() != null) {
                selectedPlace = pair.second.getPlace();
            }

            // Inflate
            int layout_id = R.layout.map_callout;
            if (pair != null && pair.second != null
                    && pair.second.getPlace() != null
                    && pair.second.getPlace().getAnnotationImage() != null
                    && pair.second.getPlace().getAnnotationImage().equals("ShelterPinAed")) {
                layout_id = R.layout.map_callout_for_aed;
            }

            // Inflated with the main activity's inflater and no parent, so layout params are
            // assigned further down.
            final LinearLayout callout = (LinearLayout) AppConfig.getInstance().getMainActivity()
                    .getLayoutInflater().inflate(layout_id, null);

            // Title and description
            TextView title = (TextView) callout.findViewById(R.id.title);
            title.setText(pair.second.getTitle());
            final TextView description = (TextView) callout.findViewById(R.id.description);
            description.setText(pair.second.getSnippet());

            // Left button: route guidance
            final ImageButton left = (ImageButton) callout.findViewById(R.id.button_left);
            // Inside the route screen both buttons do nothing; elsewhere this one opens the route
            // guidance action sheet for the marker.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(fragment instanceof RouteFragment)) {
                        presentRouteGuidanceActionSheet(pair);
                    }
                }
            });

            // Right button: Information
            final LinearLayout right = (LinearLayout) callout.findViewById(R.id.button_right);
            // Opens the place details screen for this marker unless the current screen is the
            // route screen.
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(fragment instanceof RouteFragment)) {
                        presentPlaceFragment(pair);
                    }
                }
            });

            // On the route screen only the title remains: both buttons, the description and the
            // disclosure indicator are hidden.
            if (fragment instanceof RouteFragment) {
                final ImageView indicator = (ImageView) callout.findViewById(R.id.accessory_disclosure_indicator);
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                callout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }

            // Add the callout to the view just after the current marker
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            if (fragment.getView() != null) {
                final FrameLayout sublayout = (FrameLayout) fragment.getView().findViewById(R.id.map_layout);
                // Adding the view far off-screen lets it be measured before it is placed.
                params.topMargin = -9999;  // So it won't show until fully initialized
                params.leftMargin = 8;  // Default
                params.rightMargin = 8;
                callout.setLayoutParams(params);
                sublayout.addView(callout);

                // We have to wait for the layout to get drawn in order to get metrics
                final LatLng latLng = pair.first.getPosition();
                final Projection prj = getMap().getProjection();
                // Marker screen position taken now with the current projection; the layout
                // callback below places the callout relative to it.
                final Point point = prj.toScreenLocation(latLng);
                final ViewTreeObserver viewTreeObserver = callout.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        int w = callout.getMeasuredWidth();
                        int h = callout.getMeasuredHeight();

                        // Unregistered first, so the placement runs on the first layout only.
                        callout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Centres the callout over the marker and puts its bottom 38 dp above the
                        // marker point. For example, point (540, 900), w 400, h 200 at density 3
                        // gives left 340 and top 900 − 200 − 114 = 586.
                        params.leftMargin = point.x - w / 2;
                        final float dpi = fragment.getResources().getDisplayMetrics().density;
                        params.topMargin = point.y - h - (int) (38 * dpi);
                        callout.setLayoutParams(params);

                        // The field is set only once the callout is placed, so clearCallout can
                        // remove it from this point on. It is removed and re-added so the new
                        // margins take effect.
                        CoreMapView.this.callout = callout;
                        sublayout.removeView(callout);
                        sublayout.addView(CoreMapView.this.callout);
                        CoreMapView.this.callout.setVisibility(View.VISIBLE);
                    }
                });

                // Any later camera change, including the user panning, reports onPan, dismisses
                // the callout and restores the default listener.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (listener != null) {
                            listener.onPan();
                        }
                        clearCallout();
                        if (getMap() != null) {
                            getMap().setOnCameraChangeListener(defaultCameraChangeListener);
                        }
                    }
                });
            }
        }
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    public void setSelectedPlace(Place selectedPlace) {
        this.selectedPlace = selectedPlace;
    }

    /**
     * Adds the travel marker, centred on its icon, at the current-location end of the route, and
     * records its index for animateRouteGuidanceTo.
     */
    public void addRouteGuidance(DirectionsResponse directions) {

        // Add current location marker
        Pair<LatLng, LatLng> points = directions.getTerminalPoints();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_travel);
        addMarker(points.second, null, null, icon, null, new Pair<Float, Float>(0.5f, 0.5f));

        // Store reference
        indexForRouteGuidanceMarker = markers.size() - 1;
    }

    public void animateRouteGuidanceTo(final List<LatLng> latLngs) {
        // Needs at least three route points because the marker moves to the second one,
        // latLngs.get(1).
        if (markers.size() > indexForRouteGuidanceMarker && latLngs.size() >= 3) {

            // Calculate bounds of all points
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : latLngs) {
                builder.include(latLng);
            }

            // Animate to bounds shape
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            // The marker moves only after the camera has finished fitting all points; a cancelled
            // animation leaves it where it is.
            getMap().animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    final Pair<Marker, MarkerExtra> pair = markers.get(indexForRouteGuidanceMarker);
                    animateMarkerTo(pair.first, latLngs.get(1));
                }
                @Override
                public void onCancel() {}
            });
        }
    }

    /**
     * Slides the marker in a straight line to latLng over 500 ms, stepping every 16 ms. For
     * example, at 250 ms t is 0.5 and the marker is halfway. No callback is made at the end.
     */
    public void animateMarkerTo(final Marker marker, final LatLng latLng) {
        final LatLng start = marker.getPosition();

        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // With the linear interpolator, t is just elapsed time over 500; the loop stops
                // once t reaches 1.0.
                float t = interpolator.getInterpolation((float) elapsed / 500);
                double lat = t * latLng.latitude + (1 - t) * start.latitude;
                double lng = t * latLng.longitude + (1 - t) * start.longitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Removes every line from the map and starts a new list; an empty list is left as it is.
     */
    public void clearPolylines() {
        if (polylines.size() >= 1) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            polylines = new ArrayList<>();
        }
    }

    /**
     * Any previous lines are removed first, so only the latest route is shown.
     */
    public void drawPolylines(DirectionsResponse directions) {
        clearPolylines();
        addPolylines(directions.getPolylinePoints());
    }

    /**
     * Joins the notes' parsed "lat,lng" positions in note order. Unlike the directions version,
     * existing lines are kept.
     */
    public void drawPolylines(Person person) {
        List<LatLng> points = new ArrayList<>();
        for (Note n : person.getNotes()) {

            // Check validity
            if (n.getLastKnownLocation() != null && n.getLastKnownLocation().length() != 0) {
                String[] l = n.getLastKnownLocation().split(",");
                if (l.length == 2) {
                    try {
                        points.add(new LatLng(Double.valueOf(l[0]), Double.valueOf(l[1])));
                    } catch (NumberFormatException e) {
                        // Not a "lat,lng" pair; skip this note.
                    }

                }
            }
        }
        addPolylines(points);
    }

    /**
     * Draws one line through the points in order, with alpha 166 of 255 (about 65% opaque) and 12
     * px width, and tracks it for clearPolylines.
     */
    private void addPolylines(List<LatLng> points) {
        PolylineOptions options = new PolylineOptions();
        for (LatLng point : points) {
            options.add(point);
        }
        int r = 125;
        int g = 55;
        int b = 211;
        int a = 166;
        options.color(Color.argb(a, r, g, b));
        options.width(12f);
        Polyline polyline = getMap().addPolyline(options);
        polylines.add(polyline);
    }

    /**
     * Opens a full-screen sheet on the activity's content view. Tapping its backdrop or Cancel
     * closes it. The route button closes it and pushes a RouteFragment carrying the marker's
     * extra, and the navicon button passes the title and position to AppConfig. The fragment's
     * parent must be a BaseContainerFragment.
     */
    private void presentRouteGuidanceActionSheet(final Pair<Marker, MarkerExtra> pair) {
        if (fragment != null) {
            AppUtil.gaiSend(fragment.getActivity(), "拡大地図：避難所ルート案内");

            actionSheet = (LinearLayout) fragment.getActivity().getLayoutInflater().inflate(R.layout.map_route_guidance_action_sheet,
                    null);
            actionSheet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRouteGuidanceActionSheet();
                }
            });

            Button routeButton = (Button) actionSheet.findViewById(R.id.route_button);
            routeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRouteGuidanceActionSheet();
                    Bundle bundle = new Bundle();
                    // The MarkerExtra travels to the route screen under "marker_extra", the same
                    // key the place screen receives.
                    bundle.putParcelable("marker_extra", pair.second);
                    bundle.putString("navigation_back_text",
                            fragment.getString(R.string.navigation_back_button_label));
                    Fragment routeFragment = new RouteFragment();
                    routeFragment.setArguments(bundle);
                    ((BaseContainerFragment) fragment.getParentFragment())
                            .pushFragment(routeFragment, true);
                }
            });

            Button naviconButton = (Button) actionSheet.findViewById(R.id.navicon_button);
            naviconButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.getInstance().presentNavicon(
                            pair.second.getTitle(),
                            pair.second.getLatLng());
                }
            });

            Button cancelButton = (Button) actionSheet.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRouteGuidanceActionSheet();
                }
            });

            // Hide title for AED
            View title = actionSheet.findViewById(R.id.title);
            // AED places hide the sheet's title view.
            if (pair != null && pair.second != null
                    && pair.second.getPlace() != null
                    && pair.second.getPlace().getAnnotationImage() != null
                    && pair.second.getPlace().getAnnotationImage().equals("ShelterPinAed")) {
                title.setVisibility(View.GONE);
            }

            FrameLayout masterLayout = (FrameLayout) fragment.getActivity()
                    .findViewById(android.R.id.content);
            masterLayout.addView(actionSheet);
        }
    }

    /**
     * Detaches the sheet from the activity's content view and drops the reference.
     */
    private void hideRouteGuidanceActionSheet() {
        if (fragment != null || actionSheet != null) {
            FrameLayout masterLayout = (FrameLayout) fragment.getActivity()
                    .findViewById(android.R.id.content);
            masterLayout.removeView(actionSheet);
            actionSheet = null;
        }
    }

    /**
     * Pushes a PlaceFragment that receives the marker's extra and the back-button label; the
     * parent container must be a BaseContainerFragment.
     */
    private void presentPlaceFragment(final Pair<Marker, MarkerExtra> pair) {
        if (this.fragment != null) {
            AppUtil.gaiSend(this.fragment.getActivity(), "拡大地図：避難所詳細");

            // On the place map screen, the current fragment is popped before the place details are
            // pushed; the container is taken first, as the popped fragment has none afterwards.
            BaseContainerFragment container = (BaseContainerFragment) this.fragment.getParentFragment();
            if (this.fragment instanceof PlaceMapFragment) {
                container.popFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("marker_extra", pair.second);
            bundle.putString("navigation_back_text", getContext().getString(R.string.navigation_back_button_label));
            Fragment placeFragment = new PlaceFragment();
            placeFragment.setArguments(bundle);
            container.pushFragment(placeFragment, true);
        }
    }
}
