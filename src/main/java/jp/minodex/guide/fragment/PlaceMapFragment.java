/*
 * Shows a map of places for a place or list item passed in the arguments. The user can search
 * again around the map center, pick a tile set or a hazard overlay, toggle place filters, and open
 * detail or information sheets. Results arrive as raw JSON strings through setPlaces,
 * addYellowPlaces, addAEDPlaces, setElevation and setLabel; the strings are cached in fields and
 * reparsed with Gson whenever markers must be redrawn. setPlaces is the main drawing path: it
 * first triggers the extra fetches that the index-7 and index-8 filters need, and draws only after
 * the matching add methods have set their flags and called it back with merged JSON. Pop-up sheets
 * are inflated on demand, attached to the activity's content frame and tracked in one actionSheet
 * field, while the GeoJSON helpers at the end turn hazard feature properties into colors, titles,
 * types and the index of the highest-ranked feature.
 */
package jp.minodex.guide.fragment;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.json.commons.LabelResponse;
import jp.minodex.core.json.google.component.Elevation;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.json.minodex.Section;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.Filter;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.item.GeographyItem;
import jp.minodex.guide.net.controller.PlaceMapController;
import jp.ixsavel.kcv1.MainActivity;

/**
 * Implements OnMapEventListener so that the map view can report pans, zooms and clicks back here;
 * setupMapSubview registers this fragment as that listener.
 */
public class PlaceMapFragment extends CoreFragment implements CoreMapView.OnMapEventListener {
  /**
   * Created in the constructor, so it posts to the thread that built the fragment; setupLayout
   * uses it for the delayed callout restore.
   */
  Handler                    handler;
  private GeographyItem      item;
  private Place              place;
  /**
   * Label shown on the back button; setupNavigation uses it only when it is shorter than six
   * characters.
   */
  private String             navigationBackText;
  /**
   * The has flags record which responses have arrived for the current area. The search again
   * button clears all five together, and setPlaces checks the yellow and AED flags to decide
   * whether an extra fetch is still needed.
   */
  private boolean            hasPlaces;
  private boolean            hasElevation;
  private boolean            hasLabel;
  private boolean            hasYellowPlaces;
  private boolean            hasAEDPlaces;
  private TextView           elevationView;
  private CoreMapView        mapView;
  /**
   * Raw JSON is kept rather than parsed objects so that a filter toggle, an elevation arrival or a
   * recreated view can rebuild markers and labels by parsing again.
   */
  private String             elevationResponseString;
  private String             labelResponseString;
  private String             placeResponseString;
  private LabelResponse      labelResponse;
  private PlaceMapController controller;
  /**
   * Passed to addMarkers; search again resets it to -1, and setElevation skips its redraw while it
   * is still -1.
   */
  private double             elevation;
  private boolean            elevationIsGoogle;
  /**
   * The one sheet currently attached to the activity content frame, or null when none is showing;
   * hideActionSheet detaches it and clears this field.
   */
  private LinearLayout       actionSheet;
  /**
   * Filters are read by position as well as by id: index 7 triggers the yellow fetch and index 8
   * the AED fetch, so setPlaces needs at least nine entries.
   */
  private List<Filter>       filters;
  private List<Filter>       filterBackup;
  /**
   * Filled in onPause from the map view and read by the delayed task posted in setupLayout.
   */
  private Place              selectedPlace;
  private ImageButton        mapAEDButton       = null;
  private ImageButton        hazardButton       = null;
  private ImageButton        hazardLegendButton = null;
  private GeoJsonLayer       hazardLayer        = null;
  private LinearLayout       zoomMessageForHazard = null;

  /**
   * Both filter lists start from AppConfig's default filters, so setPlaces can read filters by
   * index before any sheet has been opened.
   */
  public PlaceMapFragment() {
    this.handler = new Handler();
    this.filters = AppConfig.getInstance().defaultFilters();
    this.filterBackup = AppConfig.getInstance().defaultFilters();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // A view left from an earlier creation may still be attached to its old parent; it is detached
    // here before the field is replaced by a fresh inflate below.
    if (this.view != null) {
      ViewGroup parent = (ViewGroup) this.view.getParent();
      if (parent != null) {
        parent.removeView(this.view);
      }
    }

    // Any exception during inflation or setup is printed and turns into a null view, so the
    // fragment then shows no UI rather than crashing.
    try {
      this.view = inflater.inflate(R.layout.place_map_fragment, null);
      this.controller = new PlaceMapController(this);

      if (this.view != null) {
        // Initialises the Maps SDK before the map view and CameraUpdateFactory are used.
        MapsInitializer.initialize(getActivity());

        this.mapView = (CoreMapView) this.view.findViewById(R.id.map);
        // The map view receives the fragment's lifecycle calls here and in onResume, onPause,
        // onDestroy and onLowMemory; skipping any of them would leave the embedded map in the
        // wrong state.
        this.mapView.onCreate(savedInstanceState);
        this.mapView.setFragment(this);

        // The argument keys are item, place and navigation_back_text. They must be read before
        // setupLayout, because the navigation title and back label depend on them.
        if (getArguments() != null) {
          this.item = (GeographyItem) getArguments().getParcelable("item");
          this.place = (Place) getArguments().getParcelable("place");
          this.navigationBackText = getArguments().getString("navigation_back_text");
        }

        setupLayout();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return this.view;
  }

  /**
   * Recenters the map on the passed place when there is one, otherwise on the map view's default
   * position, and then fetches by item if needed.
   */
  public void onResume() {
    super.onResume();
    if (this.mapView != null) {
      if (this.place != null) {
        LatLng latLng = new LatLng(Double.valueOf(this.place.getLatitude()),
            Double.valueOf(this.place.getLongitude()));
        this.mapView.initializeMap(latLng);
      } else {
        this.mapView.initializeMap();
      }
      // The listener removes itself after the first camera change. The bundled place marker is
      // therefore added once, after the map has settled, and not on every pan. It is set after
      // initializeMap, which installs the map's default listener.
      this.mapView.getMap().setOnCameraChangeListener(cameraPosition -> {
        setupBundledPlace();
        mapView.getMap().setOnCameraChangeListener(null);
      });
      mapView.onResume();
    }

    // An item without a place means results must be fetched. When setPlaces receives a single
    // result it stores it in place, so a later resume does not fetch the item again.
    if (this.item != null && this.place == null) {
      controller.fetch(this.item);
    }
  }

  /**
   * Remembers the selected callout so that a recreated view can reopen it, and switches off the
   * my-location layer while the fragment is not visible.
   */
  public void onPause() {
    super.onPause();
    if (this.mapView != null) {
      // Cleared first so that a selection from an earlier pause is not restored when nothing is
      // selected now.
      this.selectedPlace = null;
      if (this.mapView.getSelectedPlace() != null) {
        this.selectedPlace = this.mapView.getSelectedPlace();
      }
      if (this.mapView.getMap() != null) {
        this.mapView.getMap().setMyLocationEnabled(false);
      }
      mapView.onPause();
    }
  }

  public void onDestroy() {
    super.onDestroy();
    if (this.mapView != null) {
      this.mapView.onDestroy();
    }
  }

  public void onLowMemory() {
    super.onLowMemory();
    if (this.mapView != null) {
      this.mapView.onLowMemory();
    }
  }

  /**
   * Builds the navigation bar and the map controls, then schedules the callout restore.
   */
  private void setupLayout() {
    setupNavigation();
    setupMapSubview();
    // The restore runs 310 ms after the view is set up. selectedPlace is only set in onPause, so
    // it has an effect only when the view is rebuilt after a pause.
    handler.postDelayed(() -> {
      Log.e(AppUtil.getTag(),
          "selectedPlace is " + (selectedPlace == null ? "null." : "not null."));
      // Restore the callout of the place that was selected before pausing
      if (selectedPlace != null) {
        mapView.setSelectedPlace(selectedPlace);
        mapView.presentSelectedCallout();
      }
    }, 310L);
  }

  /**
   * Title precedence is item over place over the default label: with both an item and a place, the
   * item's title wins because it is assigned last.
   */
  private void setupNavigation() {
    LinearLayout navigation = (LinearLayout) this.view.findViewById(R.id.navigation);

    // Title
    View navigationTitle = navigation.findViewById(R.id.navigation_title);
    this.navigationTitleText = getString(R.string.place_initial_title_label);
    if (this.place != null) {
      this.navigationTitleText = this.place.getTitle();
    }
    if (this.item != null) {
      this.navigationTitleText = this.item.getTitle();
    }
    TextView title = (TextView) navigationTitle.findViewById(R.id.title);
    title.setText(this.navigationTitleText);

    // Left button
    View leftButton = navigation.findViewById(R.id.left_button);
    ImageView leftImage = (ImageView) leftButton.findViewById(R.id.image);
    leftImage.setImageResource(R.drawable.navigation_back_indicator);
    TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
    // A label of "Home" (4 characters) is shown as given, while "Settings" (8 characters) or a
    // null label falls back to the default back text.
    if (navigationBackText != null && navigationBackText.length() < 6) {
      leftButtonText.setText(navigationBackText);
    } else {
      leftButtonText.setText(getString(R.string.navigation_back_button_label));
    }
    // Back goes through the main activity's onBackPressed rather than this fragment's own
    // navigation.
    leftButton.setOnClickListener(v -> AppConfig.getInstance().getMainActivity().onBackPressed());

    // Right button
    View rightButton = navigation.findViewById(R.id.right_button);
    // Search again fetches around the current map center.
    rightButton.setOnClickListener(v -> {
      LatLng latLng = mapView.getCenterLatLng();
      Location location = new Location("map_center_location");
      location.setLatitude(latLng.latitude);
      location.setLongitude(latLng.longitude);

      // Every flag is cleared and elevation is set back to -1 before the fetch, so responses for
      // the new area are treated as first responses and not merged with the old area.
      hasPlaces = false;
      hasElevation = false;
      hasLabel = false;
      hasYellowPlaces = false;
      hasAEDPlaces = false;
      elevation = -1;
      controller.fetch(location);
    });
    TextView rightImage = (TextView) rightButton.findViewById(R.id.title);
    rightImage.setText(getString(R.string.navigation_search_again_button_label));
  }

  /**
   * Shows only the map container out of the three containers and wires each map button to its
   * sheet.
   */
  private void setupMapSubview() {
    this.mapView.setListener(this);

    this.elevationView = (TextView) this.view.findViewById(R.id.elevation_view);

    View homeContainer = view.findViewById(R.id.home_container);
    View mapContainer = view.findViewById(R.id.map_container);
    View arContainer = view.findViewById(R.id.ar_container);

    homeContainer.setVisibility(View.GONE);
    mapContainer.setVisibility(View.VISIBLE);
    arContainer.setVisibility(View.GONE);

    ImageButton mapTileButton = (ImageButton) mapContainer.findViewById(R.id.map_button_tile);
    mapTileButton.setOnClickListener(v -> presentMapTileActionSheet());
    ImageButton mapFilterButton = (ImageButton) mapContainer.findViewById(R.id.map_button_filter);
    mapFilterButton.setOnClickListener(v -> presentMapFilterActionSheet());
    hazardButton = (ImageButton) mapContainer.findViewById(R.id.map_button_hazard);
    hazardButton.setOnClickListener(v -> presentHazardActionSheet());
    hazardLegendButton = (ImageButton) mapContainer.findViewById(R.id.map_button_legend);
    hazardLegendButton.setOnClickListener(view -> presentHazardLegendActionSheet());
    // The legend button and the zoom message stay hidden until a hazard mode is chosen;
    // setupHazardActionSheetButton and presentHazardZoomMessageIfNeeded toggle them later.
    hazardLegendButton.setVisibility(View.GONE);
    zoomMessageForHazard = (LinearLayout) mapContainer.findViewById(R.id.map_zoom_message_for_hazard);
    zoomMessageForHazard.setVisibility(View.GONE);

    ImageButton mapInformationButton = (ImageButton) mapContainer.findViewById(R.id.map_button_information);
    mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);
    mapInformationButton.setOnClickListener(v -> {
      LatLng latLng = mapView.getCenterLatLng();
      Location location = new Location("map_center_location");
      location.setLatitude(latLng.latitude);
      location.setLongitude(latLng.longitude);
      presentInformation(location);
    });

    // A label response cached before this view was rebuilt is applied again so that the weather
    // and alert buttons keep their icons.
    if (this.labelResponseString != null) {
      setLabel(this.labelResponseString);
    }

    ImageButton mapArButton = (ImageButton) mapContainer.findViewById(R.id.map_button_ar);
    mapArButton.setVisibility(View.GONE);

    mapView.setOnMarkerClickEnabled(true);
    mapView.setGestureEnabled(true);
  }

  public CoreMapView getMapView() {
    return this.mapView;
  }

  /**
   * Adds the passed place as the only marker, but only while the map has no markers (a null or
   * empty list), so it never adds to search results already drawn.
   */
  public void setupBundledPlace() {
    if (this.place != null) {
      if (this.mapView.getMarkers() == null || this.mapView.getMarkers().size() == 0) {
        // Clearing the cached response makes later yellow or AED fetches use first-response mode
        // instead of merging into an old response.
        this.placeResponseString = null;
        mapView.setOnMarkerClickEnabled(true);
        mapView.setGestureEnabled(true);

        mapView.addMarker(this.place);
      }
    }
  }

  /**
   * Stores the response and then takes the first branch that applies. If filter 7 is on and the
   * yellow places are missing, it fetches them and draws nothing yet; next comes the same check
   * for filter 8 and AED; only then does it draw. For example, with both filters on, the first
   * call fetches yellow, addYellowPlaces calls back and triggers the AED fetch, and addAEDPlaces
   * calls back once more to draw.
   */
  public void setPlaces(String responseString) {
    this.hasPlaces = true;
    this.placeResponseString = responseString;
    if (this.mapView != null) {
        if (filters.get(7).isOn() && ! this.hasYellowPlaces) {
        fetchYellowPlaces();
      } else if (filters.get(8).isOn() && ! this.hasAEDPlaces) {
        fetchAEDPlaces();
      } else {
        PlaceResponse placeResponse = new Gson().fromJson(this.placeResponseString, PlaceResponse.class);
        // More than one place redraws every marker with the current filters, elevation and map
        // center. Exactly one place becomes the passed place and is drawn only if the map is
        // empty. Zero places, or a response that parses to null, changes nothing.
        if (placeResponse != null && placeResponse.getPlaces().size() > 1) {
          this.mapView.initializeMap();
          LatLng latLng = this.mapView.getCenterLatLng();
          this.mapView.addMarkers(placeResponse, filters, this.elevation, latLng);
          mapView.setOnMarkerClickEnabled(true);
          mapView.setGestureEnabled(true);
        } else if (placeResponse != null && placeResponse.getPlaces().size() > 0) {
          this.place = placeResponse.getPlaces().get(0);
          setupBundledPlace();
          hideIndicator();
        }
      }
    }
  }

  /**
   * Called with a yellow-place response. With no cached base response it becomes the base;
   * otherwise its sections are appended to the cached response's sections, while the cached places
   * list stays as it is.
   */
  public void addYellowPlaces(String responseString) {
    hideIndicator();
    // The flag is set before setPlaces runs, so the filter-7 branch there does not fetch yellow
    // places a second time.
    this.hasYellowPlaces = true;

    if (this.placeResponseString == null) {
      setPlaces(responseString);
    } else {
      PlaceResponse placeResponse = new Gson().fromJson(this.placeResponseString, PlaceResponse.class);
      PlaceResponse yellowPlaceResponse = new Gson().fromJson(responseString, PlaceResponse.class);

      Collection<Section> sections = placeResponse.getSections();
      sections.addAll(yellowPlaceResponse.getSections());
      placeResponse.setSections(sections);

      // Re-serialised so that setPlaces and the filter toggles keep working from one cached JSON
      // string that includes the merged sections.
      setPlaces(new Gson().toJson(placeResponse));
    }
  }

  /**
   * Same merge as addYellowPlaces for the AED response; the flag stops setPlaces from fetching AED
   * again, and unlike the yellow path it does not hide the indicator here.
   */
  public void addAEDPlaces(String responseString) {
    this.hasAEDPlaces = true;

    if (this.placeResponseString == null) {
      setPlaces(responseString);
    } else {
      PlaceResponse placeResponse = new Gson().fromJson(this.placeResponseString, PlaceResponse.class);
      PlaceResponse aedPlaceResponse = new Gson().fromJson(responseString, PlaceResponse.class);

      Collection<Section> sections = placeResponse.getSections();
      sections.addAll(aedPlaceResponse.getSections());
      placeResponse.setSections(sections);

      setPlaces(new Gson().toJson(placeResponse));
    }
  }


  /**
   * Parses either of two response formats, shows the value in the elevation label and redraws
   * places so that markers can use it. While the label view does not exist yet, the response is
   * only stored.
   */
  public void setElevation(String responseString, boolean isGoogle) {
    this.hasElevation = true;
    this.elevationResponseString = responseString;
    this.elevationIsGoogle = isGoogle;
    if (this.elevationView != null) {
        if (this.elevationIsGoogle) {
          ElevationResponse elevationResponse = new Gson().fromJson(this.elevationResponseString, ElevationResponse.class);
          // The Google-style response carries a results collection of which only the first entry
          // is used; an empty collection hides the label and returns without any redraw.
          if (elevationResponse.getResults().size() > 0) {
            Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
            this.elevation = Double.valueOf(elevation.getElevation());
            this.elevationView.setText(String.format(getString(R.string.map_elevation_current_location_template), this.elevation));
            this.elevationView.setVisibility(View.VISIBLE);
          } else {
            this.elevationView.setVisibility(View.GONE);
            return;
          }
        } else {
          // The GSI-style response carries one elevation value directly.
          GSIElevationResponse elevationResponse = new Gson().fromJson(this.elevationResponseString, GSIElevationResponse.class);
          this.elevation = Double.valueOf(elevationResponse.getElevation());
          this.elevationView.setText(String.format(getString(R.string.map_elevation_current_location_template), this.elevation));
          this.elevationView.setVisibility(View.VISIBLE);
        }
      // Redraws only when places have already arrived. If the elevation comes first, hasPlaces is
      // false and the later setPlaces call picks up the stored elevation instead.
      if (this.elevation != -1 && hasPlaces && this.placeResponseString != null) {
        setPlaces(this.placeResponseString);
      }
    }
  }

  /**
   * Needs the view from onCreateView. The first commons entry drives the alert button and the
   * first jmx entry drives the weather button; an empty collection leaves that button unchanged.
   */
  public void setLabel(String responseString) {
    this.hasLabel = true;
    this.labelResponseString = responseString;
    this.labelResponse = new Gson().fromJson(this.labelResponseString, LabelResponse.class);
    View mapContainer = view.findViewById(R.id.map_container);
    ImageButton mapWeatherButton = (ImageButton) mapContainer.findViewById(R.id.map_button_weather);
    ImageButton mapLAlertButton = (ImageButton) mapContainer.findViewById(R.id.map_button_l_alert);
    if (this.labelResponse.getCommons().size() > 0) {
      final Commons lAlert = (Commons) this.labelResponse.getCommons().toArray()[0];
      // The drawable is found by name: a feed level of 2, for example, looks up
      // map_button_l_alert_2 in the app's package.
      int imageResourceID = getResources().getIdentifier("map_button_l_alert_" + lAlert.getFeed_level(), "drawable", getActivity().getPackageName());
      mapLAlertButton.setImageResource(imageResourceID);
      // Tapping opens the entry in a CommonsDetailFragment pushed onto the parent container, which
      // must be a BaseContainerFragment for the cast to work.
      mapLAlertButton.setOnClickListener(v -> {
          Bundle bundle = new Bundle();
          bundle.putString("prefecture", null);
          bundle.putString("city", null);
          bundle.putString("category", lAlert.getCommons_category());
          bundle.putParcelable("commons", lAlert);
          bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
          CommonsDetailFragment fragment = new CommonsDetailFragment();
          fragment.setArguments(bundle);
          ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
      });
    }
    if (this.labelResponse.getJmx().size() > 0) {
      final Commons jmx = (Commons) this.labelResponse.getJmx().toArray()[0];
      // Same name lookup as the alert button, using the map_button_weather_ prefix and the jmx
      // entry's feed level.
      int imageResourceID = getResources().getIdentifier("map_button_weather_" + jmx.getFeed_level(), "drawable", getActivity().getPackageName());
      mapWeatherButton.setImageResource(imageResourceID);
      mapWeatherButton.setOnClickListener(v -> {
          Bundle bundle = new Bundle();
          bundle.putString("prefecture", null);
          bundle.putString("city", null);
          bundle.putString("category", jmx.getCommons_category());
          bundle.putParcelable("commons", jmx);
          bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
          CommonsDetailFragment fragment = new CommonsDetailFragment();
          fragment.setArguments(bundle);
          ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
      });
    }
  }

  /**
   * Flag accessors let the caller check or reset which of the three response kinds has arrived.
   */
  public boolean hasPlaces() {
    return this.hasPlaces;
  }

  public void setHasPlaces(boolean hasPlaces) {
    this.hasPlaces = hasPlaces;
  }

  public boolean hasElevation() {
    return this.hasElevation;
  }

  public void setHasElevation(boolean hasElevation) {
    this.hasElevation = hasElevation;
  }

  public boolean hasLabel() {
    return this.hasLabel;
  }

  public void setHasLabel(boolean hasLabel) {
    this.hasLabel = hasLabel;
  }

  // ========================================================================
  // CoreMapView.OnMapEventListener
  // ========================================================================
  public void onZoom() {

  }

  /**
   * The cached places and the extra-place flags stay: every marker redraw reports a pan, and a
   * filter change redraws from the cache; only a search again fetches for the new area.
   */
  public void onPan() {
    // Each pan rechecks whether the current zoom suits the chosen hazard overlay.
    presentHazardZoomMessageIfNeeded();
  }

  public void onClick() {

  }

  public void onLongPress() {

  }

  // ========================================================================
  // Particular
  // ========================================================================
  private void presentMapTileActionSheet() {

    // Builds the tile chooser. Each of the five rows shows its on or off background by comparing
    // its constant with the map's current tile mode, and tapping a row switches the mode and
    // closes the sheet.
    actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_tile, null);
    // Tapping the sheet's own background closes it, as the close button does.
    actionSheet.setOnClickListener(v -> hideActionSheet());

    ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
    closeButton.setOnClickListener(v -> hideActionSheet());

    LinearLayout devLayout = (LinearLayout) actionSheet.findViewById(R.id.dev);
    ImageButton devButton = (ImageButton) devLayout.findViewById(R.id.button);
    devButton.setBackgroundDrawable(
        mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_DEV) ?
            getResources().getDrawable(R.drawable.map_tile_dev_on) :
            getResources().getDrawable(R.drawable.map_tile_dev_off));
    devButton.setOnClickListener(v -> {
      mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);
      hideActionSheet();
    });
    TextView devTitle = (TextView) devLayout.findViewById(R.id.title);
    devTitle.setText(getString(R.string.map_tile_title_dev));

    LinearLayout stdLayout = (LinearLayout) actionSheet.findViewById(R.id.std);
    ImageButton stdButton = (ImageButton) stdLayout.findViewById(R.id.button);
    stdButton.setBackgroundDrawable(
        mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_STD) ?
            getResources().getDrawable(R.drawable.map_tile_gsi_std_on) :
            getResources().getDrawable(R.drawable.map_tile_gsi_std_off));
    stdButton.setOnClickListener(v -> {
      mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
      hideActionSheet();
    });
    TextView stdTitle = (TextView) stdLayout.findViewById(R.id.title);
    stdTitle.setText(getString(R.string.map_tile_title_gsi_std));

    LinearLayout paleLayout = (LinearLayout) actionSheet.findViewById(R.id.pale);
    ImageButton paleButton = (ImageButton) paleLayout.findViewById(R.id.button);
    paleButton.setBackgroundDrawable(
        mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_PALE) ?
            getResources().getDrawable(R.drawable.map_tile_gsi_pale_on) :
            getResources().getDrawable(R.drawable.map_tile_gsi_pale_off));
    paleButton.setOnClickListener(v -> {
      mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_PALE);
      hideActionSheet();
    });
    TextView paleTitle = (TextView) paleLayout.findViewById(R.id.title);
    paleTitle.setText(getString(R.string.map_tile_title_gsi_pale));

    LinearLayout ortLayout = (LinearLayout) actionSheet.findViewById(R.id.ort);
    ImageButton ortButton = (ImageButton) ortLayout.findViewById(R.id.button);
    ortButton.setBackgroundDrawable(
        mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_ORT) ?
            getResources().getDrawable(R.drawable.map_tile_gsi_ort_on) :
            getResources().getDrawable(R.drawable.map_tile_gsi_ort_off));
    ortButton.setOnClickListener(v -> {
      mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_ORT);
      hideActionSheet();
    });
    TextView ortTitle = (TextView) ortLayout.findViewById(R.id.title);
    ortTitle.setText(getString(R.string.map_tile_title_gsi_ort));

    LinearLayout reliefLayout = (LinearLayout) actionSheet.findViewById(R.id.relief);
    ImageButton reliefButton = (ImageButton) reliefLayout.findViewById(R.id.button);
    reliefButton.setBackgroundDrawable(
        mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_RELIEF) ?
            getResources().getDrawable(R.drawable.map_tile_gsi_relief_on) :
            getResources().getDrawable(R.drawable.map_tile_gsi_relief_off));
    reliefButton.setOnClickListener(v -> {
      mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_RELIEF);
      hideActionSheet();
    });
    TextView reliefTitle = (TextView) reliefLayout.findViewById(R.id.title);
    reliefTitle.setText(getString(R.string.map_tile_title_gsi_relief));

    // The sheet is added to the activity's content frame, so it covers the whole screen and not
    // just this fragment.
    FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
    masterLayout.addView(actionSheet);
  }

  /**
   * Four rows with two filters each cover filter indices 0 to 7: the first row starts at index 0
   * and the fourth row at index 6, which shows filters 6 and 7.
   */
  private void presentMapFilterActionSheet() {

    actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_filter, null);
    actionSheet.setOnClickListener(v -> hideActionSheet());

    ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
    closeButton.setOnClickListener(v -> hideActionSheet());

    int filterCounter = 0;
    setupMapFilterActionSheetRow(R.id.first_row, filterCounter);
    filterCounter += 2;
    setupMapFilterActionSheetRow(R.id.second_row, filterCounter);
    filterCounter += 2;
    setupMapFilterActionSheetRow(R.id.third_row, filterCounter);
    filterCounter += 2;
    setupMapFilterActionSheetRow(R.id.forth_row, filterCounter);

    FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
    masterLayout.addView(actionSheet);
  }

  /**
   * Shows the legend for the active hazard mode and does nothing when no mode is set.
   */
  private void presentHazardLegendActionSheet() {
    if (actionSheet != null) {
      hideActionSheet();
    }

    if (mapView.getHazardMode() != null) {
      if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_VOLCANO)) {
        ((MainActivity) getActivity()).presentVolcanoLegend("VolcanoLegendMtFuji.plist");
      } else {
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_hazard_legend, null);
        actionSheet.setOnClickListener(v -> hideActionSheet());

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> hideActionSheet());

        ImageView imageView = (ImageView) actionSheet.findViewById(R.id.image_view);
        // The landslide legend image is the default and is replaced only for the inundation mode.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.map_legend_landslide_warning));

        if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_INUNDATION)) {
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.map_legend_inundation));
        }

        // For the active fault mode the image is hidden and a local HTML legend is loaded into the
        // web view instead, with its URL passed through AppUtil.i18nAssetURL.
        if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_ACTIVE_FAULT)) {
          imageView.setVisibility(View.GONE);
          WebView webView = (WebView) actionSheet.findViewById(R.id.web_view);
          webView.getSettings().setLoadWithOverviewMode(true);
          webView.getSettings().setUseWideViewPort(true);
          webView.getSettings().setJavaScriptEnabled(true);
          webView.getSettings().setDomStorageEnabled(true);
          webView.getSettings().setDatabaseEnabled(true);
          webView.getSettings().setAppCacheEnabled(false);
          webView.getSettings().setPluginState(WebSettings.PluginState.ON);
          webView.getSettings().setBuiltInZoomControls(true);
          webView.setBackgroundColor(Color.TRANSPARENT);
          webView.setVisibility(View.VISIBLE);
          webView.loadUrl(AppUtil.i18nAssetURL("file:///android_asset/hazard_legend_active_fault.html", getActivity()));
        }

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
      }
    }
  }

  /**
   * Closes any open sheet first, then lists the four hazard modes, each with the zoom range it is
   * drawn in.
   */
  private void presentHazardActionSheet() {
    if (actionSheet != null) {
      hideActionSheet();
    }

    actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_hazard, null);
    actionSheet.setOnClickListener(v -> hideActionSheet());

    ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
    closeButton.setOnClickListener(v -> hideActionSheet());

    // Landslide warning and inundation use zoom 14 to 22, active fault uses 8 to 13 and volcano 1
    // to 28. The first three ranges must match those in presentHazardZoomMessageIfNeeded.
    float startLevel = 14;
    float stopLevel = 22;
    setupHazardActionSheetButton(
        R.id.landslide_warning,
        startLevel,
        stopLevel,
        AppConfig.MAP_HAZARD_MODE_LANDSLIDE_WARNING,
        R.drawable.map_hazard_landslide_warning_on,
        R.drawable.map_hazard_landslide_warning_off,
        R.string.map_hazard_landslide_warning_title);
    setupHazardActionSheetButton(
        R.id.inundation,
        startLevel,
        stopLevel,
        AppConfig.MAP_HAZARD_MODE_INUNDATION,
        R.drawable.map_hazard_inundation_on,
        R.drawable.map_hazard_inundation_off,
        R.string.map_hazard_inundation_title);

    startLevel = 8;
    stopLevel = 13;
    setupHazardActionSheetButton(
        R.id.active_fault,
        startLevel,
        stopLevel,
        AppConfig.MAP_HAZARD_MODE_ACTIVE_FAULT,
        R.drawable.map_hazard_active_fault_on,
        R.drawable.map_hazard_active_fault_off,
        R.string.map_hazard_active_fault_title);

    startLevel = 1;
    stopLevel = 28;
    setupHazardActionSheetButton(
        R.id.volcano,
        startLevel,
        stopLevel,
        AppConfig.MAP_HAZARD_MODE_VOLCANO,
        R.drawable.map_hazard_volcano_on,
        R.drawable.map_hazard_volcano_off,
        R.string.map_hazard_volcano_title);

    FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
    masterLayout.addView(actionSheet);
  }

  /**
   * Wires one hazard row: its background shows whether its mode is the active one, and a tap
   * toggles that mode and brings the camera into the mode's zoom range.
   */
  private void setupHazardActionSheetButton(
      int layoutID,
      float startLevel,
      float stopLevel,
      String hazardMode,
      int resourceOnID,
      int resourceOffID,
      int titleID) {
    LinearLayout layout = (LinearLayout) actionSheet.findViewById(layoutID);
    ImageButton button = (ImageButton) layout.findViewById(R.id.button);
    button.setBackgroundDrawable(
        (mapView.getHazardMode() != null && mapView.getHazardMode().equals(hazardMode))
            ? getResources().getDrawable(resourceOnID)
            : getResources().getDrawable(resourceOffID));
    button.setOnClickListener(v -> {
      String mode = null;
      hazardLegendButton.setVisibility(View.GONE);
      // Tapping the active mode turns it off, since mode stays null and the legend stays hidden;
      // tapping any other mode selects it and shows the legend.
      if (mapView.getHazardMode() == null || ! mapView.getHazardMode().equals(hazardMode)) {
        mode = hazardMode;
        hazardLegendButton.setVisibility(View.VISIBLE);
      }

      // Zoom
      float zoomLevel = mapView.getMap().getCameraPosition().zoom;
      float tilt = mapView.getMap().getCameraPosition().tilt;
      float bearing = mapView.getMap().getCameraPosition().bearing;
      LatLng target = mapView.getMap().getCameraPosition().target;
      // The zoom is clamped into the range while target, tilt and bearing are kept. At zoom 10,
      // picking inundation moves to 14; at zoom 16, picking active fault moves to 13. The clamp
      // also runs when a mode is being turned off.
      if (zoomLevel < startLevel) {
        CameraPosition cameraPosition = new CameraPosition(target, startLevel, tilt, bearing);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mapView.getMap().moveCamera(cameraUpdate);
      }
      if (zoomLevel > stopLevel) {
        CameraPosition cameraPosition = new CameraPosition(target, stopLevel, tilt, bearing);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mapView.getMap().moveCamera(cameraUpdate);
      }

      mapView.setHazardMode(mode);
      hideActionSheet();
    });
    TextView title = (TextView) layout.findViewById(R.id.title);
    title.setText(getString(titleID));
  }

  /**
   * Fills one row with filters at filterCounter and filterCounter + 1. A filter with id 6 or 9 in
   * the first slot leaves the whole row unwired; in the second slot it leaves only that button
   * unwired.
   */
  private void setupMapFilterActionSheetRow(int rowId, int filterCounter) {
    if (actionSheet != null) {
      LinearLayout row = (LinearLayout) actionSheet.findViewById(rowId);

      int firstCounter = filterCounter;
      Filter filter = filters.get(firstCounter);

      if (filter.getId() == 6 || filter.getId() == 9) {
        return;
      }

      // The icon is found by name: a filter image of abc that is on resolves to drawable/abc_on,
      // and one that is off resolves to drawable/abc_off.
      String firstPath = "drawable/" + filters.get(firstCounter).getImage() + (filters.get(firstCounter).isOn() ? "_on" : "_off");
      int firstResourceId = getResources().getIdentifier(firstPath, null, getActivity().getPackageName());
      LinearLayout firstButton = (LinearLayout) row.findViewById(R.id.first_button);
      // A tap flips the filter, swaps its icon, and then either fetches the extra places the
      // filter needs or clears the markers and redraws them from the cached response.
      firstButton.setOnClickListener(v -> {
        filters.get(firstCounter).setOn(! filters.get(firstCounter).isOn());

        String path = "drawable/" + filters.get(firstCounter).getImage() + (filters.get(firstCounter).isOn() ? "_on" : "_off");
        int resourceId = getResources().getIdentifier(path, null, getActivity().getPackageName());
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        imageView.setImageResource(resourceId);

        if (firstCounter == 8 && filters.get(firstCounter).isOn()) {
          fetchAEDPlaces();
        } else {
          mapView.clearMarkers();
          setPlaces(placeResponseString);
        }
      });
      ImageView firstImage = (ImageView) firstButton.findViewById(R.id.image);
      firstImage.setImageResource(firstResourceId);
      TextView firstTitle = (TextView) firstButton.findViewById(R.id.title);
      firstTitle.setText(filters.get(firstCounter).getTitle());

      int secondCounter = filterCounter + 1;
      // With an odd filter count the last row has no second filter, so its second button is
      // hidden.
      if (secondCounter > filters.size() - 1) {
        LinearLayout secondButton = (LinearLayout) row.findViewById(R.id.second_button);
        secondButton.setVisibility(View.GONE);
      } else {
        Filter secondFilter = filters.get(secondCounter);

        if (secondFilter.getId() == 6 || secondFilter.getId() == 9) {
          return;
        }

        String secondPath = "drawable/" + filters.get(secondCounter).getImage() + (filters.get(secondCounter).isOn() ? "_on" : "_off");
        int secondResourceId = getResources().getIdentifier(secondPath, null, getActivity().getPackageName());
        LinearLayout secondButton = (LinearLayout) row.findViewById(R.id.second_button);
        secondButton.setOnClickListener(v -> {
          filters.get(secondCounter).setOn(! filters.get(secondCounter).isOn());

          String path = "drawable/" + filters.get(secondCounter).getImage() + (filters.get(secondCounter).isOn() ? "_on" : "_off");
          int resourceId = getResources().getIdentifier(path, null, getActivity().getPackageName());
          ImageView imageView = (ImageView) v.findViewById(R.id.image);
          imageView.setImageResource(resourceId);

          // Turning on filter 7 or 8 starts the matching fetch, which redraws when its response is
          // merged. Turning any filter off redraws at once from the cached JSON.
          if (secondCounter == 7 && filters.get(secondCounter).isOn()) {
            fetchYellowPlaces();
          } else if (secondCounter == 8 && filters.get(secondCounter).isOn()) {
            fetchAEDPlaces();
          } else {
            mapView.clearMarkers();
            setPlaces(placeResponseString);
          }
        });
        ImageView secondImage = (ImageView) secondButton.findViewById(R.id.image);
        secondImage.setImageResource(secondResourceId);
        TextView secondTitle = (TextView) secondButton.findViewById(R.id.title);
      secondTitle.setText(filters.get(secondCounter).getTitle());
      }
    }
  }

  /**
   * Detaches the current sheet from the content frame; it does nothing when no sheet is showing.
   */
  final void hideActionSheet() {
    if (actionSheet != null) {
      FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
      masterLayout.removeView(actionSheet);
      actionSheet = null;
    }
  }

  /**
   * Asks for the extra places tied to filter index 7 around the current map center. It does
   * nothing until the controller exists and the map has a center.
   */
  private void fetchYellowPlaces() {
    if (controller != null) {
      if (mapView.getCenterLatLng() != null) {
        // The boolean tells the fetcher whether this is the first response for the area or an
        // extra one to merge; an extra fetch asks for its own code only ("6" here, "9" for AED).
        if (placeResponseString == null) {
          Location location = new Location("map_center_location");
          location.setLatitude(mapView.getCenterLatLng().latitude);
          location.setLongitude(mapView.getCenterLatLng().longitude);
          controller.getPlaceFetcher().fetch(location, true);
        } else {
          Location location = new Location("map_center_location");
          location.setLatitude(mapView.getCenterLatLng().latitude);
          location.setLongitude(mapView.getCenterLatLng().longitude);
          controller.getPlaceFetcher().fetch(location, false, "6");
        }
      }
    }
  }

  /**
   * The AED counterpart of fetchYellowPlaces, using code "9" for an extra fetch.
   */
  private void fetchAEDPlaces() {
    if (controller != null) {
      if (mapView.getCenterLatLng() != null) {
        if (placeResponseString == null) {
          Location location = new Location("map_center_location");
          location.setLatitude(mapView.getCenterLatLng().latitude);
          location.setLongitude(mapView.getCenterLatLng().longitude);
          controller.getPlaceFetcher().fetch(location, true);
        } else {
          Location location = new Location("map_center_location");
          location.setLatitude(mapView.getCenterLatLng().latitude);
          location.setLongitude(mapView.getCenterLatLng().longitude);
          controller.getPlaceFetcher().fetch(location, false, "9");
        }
      }
    }
  }

  private void toggleAED() {
    this.hasYellowPlaces = false;
    this.hasAEDPlaces = false;
    backupFilters();
    for (Filter filter : filters) {
      filter.setOn((filter.getId() == 9));
    }
    fetchAEDPlaces();
  }

  private void restoreFilters() {
    if (filterBackup != null) {
      filters = new ArrayList<>(filterBackup.size());
      for (Filter backup : filterBackup) {
        Filter filter = new Filter();
        filter.setId(backup.getId());
        filter.setTitle(backup.getTitle());
        filter.setImage(backup.getImage());
        filter.setKey(backup.getKey());
        filter.setOn(backup.isOn());
        filters.add(filter);
      }
      filterBackup = null;
    }
  }

  private void backupFilters() {
    filterBackup = new ArrayList<>(filters.size());
    for (Filter filter : filters) {
      Filter backup = new Filter();
      backup.setId(filter.getId());
      backup.setTitle(filter.getTitle());
      backup.setImage(filter.getImage());
      backup.setKey(filter.getKey());
      backup.setOn(filter.isOn());
      filterBackup.add(backup);
    }
  }

  private boolean isAEDOnly() {
    for (Filter filter : filters) {
      if (filter.isOn()) {
        if (filter.getId() != 9) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Opens the information sheet for a location. The indicator starts at once and the work moves to
   * a PlaceMapFetcher on a new thread, which receives the sheet's rows, summary view and
   * indicator.
   */
  private void presentInformation(Location location) {

    actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_information, null);
    actionSheet.setOnClickListener(v -> hideActionSheet());

    ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
    closeButton.setOnClickListener(v -> hideActionSheet());

    TextView title = (TextView) actionSheet.findViewById(R.id.title);
    title.setText(getString(R.string.map_information_title_map_location));

    final ActivityIndicatorView indicatorView = (ActivityIndicatorView) actionSheet.findViewById(R.id.activity_indicator_view);
    final LinearLayout locationNameRow = (LinearLayout) actionSheet.findViewById(R.id.location_name_row);
    final LinearLayout elevationRow = (LinearLayout) actionSheet.findViewById(R.id.elevation_row);
    final LinearLayout commonsSectionTitle = (LinearLayout) actionSheet.findViewById(R.id.commons_section_title);
    final LinearLayout jmxRow = (LinearLayout) actionSheet.findViewById(R.id.jmx_row);
    final LinearLayout lAlertRow = (LinearLayout) actionSheet.findViewById(R.id.l_alert_row);
    final LinearLayout hazardLandslideWarningSectionTitle = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_section_title);
    final LinearLayout hazardLandslideWarningSteepTerrainRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_steep_terrain_row);
    final LinearLayout hazardLandslideWarningSedimentRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_sediment_row);
    final LinearLayout hazardLandslideWarningLandslideRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_landslide_row);
    final LinearLayout hazardInundationSectionTitle = (LinearLayout) actionSheet.findViewById(R.id.hazard_inundation_section_title);
    final LinearLayout hazardInundationRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_inundation_row);
    final TextView placeSummaryTextView = (TextView) actionSheet.findViewById(R.id.place_summary_view);

    indicatorView.start();

    // リクエストをバックグラウンドで非同期実行
    new Thread(new PlaceMapFetcher(this, location, placeSummaryTextView, locationNameRow, elevationRow, jmxRow, commonsSectionTitle, lAlertRow, hazardLandslideWarningSteepTerrainRow, hazardLandslideWarningSectionTitle, hazardLandslideWarningSedimentRow, hazardLandslideWarningLandslideRow, hazardInundationRow, hazardInundationSectionTitle, indicatorView)).start();

    // The sheet is attached right after the thread starts, so it appears while the request is
    // still running.
    FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
    masterLayout.addView(actionSheet);
  }

  /**
   * Keeps the hazard overlay and the zoom hint in step with the current zoom.
   */
  private void presentHazardZoomMessageIfNeeded() {
    // No mode, a map without a projection or camera position, or the volcano mode (which has no
    // zoom limit here) all just hide the hint.
    if (mapView.getHazardMode() == null ||
        mapView.getMap() == null ||
        mapView.getMap().getProjection() == null ||
        mapView.getMap().getCameraPosition() == null ||
        mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_VOLCANO)) {
      hideZoomMessageForHazard();
      return;
    }

    float startLevel = 14;
    float stopLevel = 22;
    if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_ACTIVE_FAULT)) {
      startLevel = 8;
      stopLevel = 13;
    }

    float zoomLevel = mapView.getMap().getCameraPosition().zoom;
    // The range is inclusive. With inundation, zoom 14 draws the overlay and zoom 12 removes it
    // and asks the user to zoom in. With active fault, zoom 15 removes it and asks the user to
    // zoom out.
    if (startLevel <= zoomLevel && zoomLevel <= stopLevel) {
      hideZoomMessageForHazard();
      mapView.addHazardOverlayIfNeeded();
    } else {
      mapView.removeHazardOverlay();
      if (zoomLevel < startLevel) {
        showZoomUpMessageForHazard();
      } else {
        showZoomDownMessageForHazard();
      }
    }
  }

  /**
   * The null checks cover calls made before setupMapSubview has found the message view.
   */
  private void hideZoomMessageForHazard() {
    if (zoomMessageForHazard != null) {
      zoomMessageForHazard.setVisibility(View.GONE);
    }
  }

  private void showZoomUpMessageForHazard() {
    if (zoomMessageForHazard != null) {
      TextView textView = (TextView) zoomMessageForHazard.findViewById(R.id.map_zoom_message_text_for_hazard);
      textView.setText(getString(R.string.map_zoom_up_message_for_hazard));
      zoomMessageForHazard.setVisibility(View.VISIBLE);
    }
  }

  private void showZoomDownMessageForHazard() {
    if (zoomMessageForHazard != null) {
      TextView textView = (TextView) zoomMessageForHazard.findViewById(R.id.map_zoom_message_text_for_hazard);
      textView.setText(getString(R.string.map_zoom_down_message_for_hazard));
      zoomMessageForHazard.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Colors are Android ARGB ints whose alpha byte is 0x80, so they are about half opaque. An
   * A31_001 value that matches no case falls through to the A33_001 checks.
   */
  private int getHazardFeatureColor(GeoJsonFeature feature) {
    if (feature.hasProperty("A31_001")) {
      String val = feature.getProperty("A31_001");
      switch (val) {
        case "11":
        case "21":
          return 0x80ffff00;
        case "12":
        case "22":
          return 0x807fff7f;
        case "13":
        case "23":
          return 0x807fffff;
        case "14":
        case "24":
          return 0x8000ffff;
        case "15":
          return 0x807f007f;
        case "25":
          return 0x807f7fff;
        case "26":
          return 0x80ff7fff;
        case "27":
          return 0x807f007f;
      }
    }
    // An A33_001 of "3" wins on its own. Otherwise A33_001 and A33_002 are joined, so "2" and "1"
    // give the key "21". An A33_001 without A33_002 gives 0, and an unmatched key such as "13"
    // falls through.
    if (feature.hasProperty("A33_001")) {
      if (feature.getProperty("A33_001").equals("3")) {
        return 0x800000ff;
      }
      if (feature.hasProperty("A33_002")) {
        String rank = String.format("%s%s", feature.getProperty("A33_001"), feature.getProperty("A33_002"));
        switch (rank) {
          case "11":
            return 0x8000ff00;
          case "12":
            return 0x80007f00;
          case "21":
            return 0x80ffff00;
          case "22":
            return 0x80ff0000;
        }
      } else {
        return 0;
      }
    }
    // Integer.MIN_VALUE is returned when no rule matched, which keeps it apart from the 0 returned
    // above.
    return Integer.MIN_VALUE;
  }

  /**
   * Uses the same property rules as getHazardFeatureColor but returns a string resource, or null
   * when nothing matches.
   */
  private String getHazardFeatureTitle(GeoJsonFeature feature) {
    if (feature.hasProperty("A31_001")) {
      String val = feature.getProperty("A31_001");
      switch (val) {
        case "11":
          return getString(R.string.message_hazard_inundation_11);
        case "12":
          return getString(R.string.message_hazard_inundation_12);
        case "13":
          return getString(R.string.message_hazard_inundation_13);
        case "14":
          return getString(R.string.message_hazard_inundation_14);
        case "15":
          return getString(R.string.message_hazard_inundation_15);
        case "21":
          return getString(R.string.message_hazard_inundation_21);
        case "22":
          return getString(R.string.message_hazard_inundation_22);
        case "23":
          return getString(R.string.message_hazard_inundation_23);
        case "24":
          return getString(R.string.message_hazard_inundation_24);
        case "25":
          return getString(R.string.message_hazard_inundation_25);
        case "26":
          return getString(R.string.message_hazard_inundation_26);
        case "27":
          return getString(R.string.message_hazard_inundation_27);
      }
    }
    if (feature.hasProperty("A33_001")) {
      if (feature.getProperty("A33_001").equals("3")) {
        return getString(R.string.message_hazard_landslide_warning_3);
      }
      if (feature.hasProperty("A33_002")) {
        String rank = String.format("%s%s", feature.getProperty("A33_001"), feature.getProperty("A33_002"));
        switch (rank) {
          case "11":
            return getString(R.string.message_hazard_landslide_warning_11);
          case "12":
            return getString(R.string.message_hazard_landslide_warning_12);
          case "21":
            return getString(R.string.message_hazard_landslide_warning_21);
          case "22":
            return getString(R.string.message_hazard_landslide_warning_22);
        }
      }
    }
    return null;
  }

  /**
   * Any A31_001 value makes the feature an inundation one. Among A33_001 values, "3" comes first,
   * then "1" and "2"; anything else gives null.
   */
  private String getHazardFeatureType(GeoJsonFeature feature) {
    if (feature.hasProperty("A31_001")) {
      return "inundation";
    }
    if (feature.hasProperty("A33_001")) {
      if (feature.getProperty("A33_001").equals("3")) {
        return "landslide_warning_landslide";
      }
      String val = feature.getProperty("A33_001");
      switch (val) {
        case "1":
          return "landslide_warning_steep_terrain";
        case "2":
          return "landslide_warning_sediment";
      }
    }
    return null;
  }

  /**
   * Steep terrain features are those with an A33_001 of 1.
   */
  final int getHazardMaxRankIndexForSteepTerrain(List<GeoJsonFeature> features) {
    return getHazardMaxRankIndexForLandslideWarningWithValidateNumber(features, 1);
  }

  /**
   * Sediment features are those with an A33_001 of 2.
   */
  final int getHazardMaxRankIndexForSediment(List<GeoJsonFeature> features) {
    return getHazardMaxRankIndexForLandslideWarningWithValidateNumber(features, 2);
  }

  /**
   * Returns the list index of the first feature with an A33_001 of "3" and a type of
   * landslide_warning, or -1 if there is none. The index counts skipped features too, so for [an
   * inundation feature, a matching feature] it returns 1.
   */
  final int getHazardMaxRankIndexForLandslide(List<GeoJsonFeature> features) {
    int count = 0;
    int ask = 0;
    int maxRankIndex = -1;
    int target = 3;
    for (GeoJsonFeature feature : features) {
      if (! feature.hasProperty("A33_001") || ! feature.getProperty("A33_001").equals("3")) {
        count++;
        continue;
      }
      if (! feature.hasProperty("type") || ! feature.getProperty("type").equals("landslide_warning")) {
        count++;
        continue;
      }
      ask = Integer.valueOf(feature.getProperty("A33_001"));
      if (ask == target) {
        return count;
      }
      count++;
    }
    return maxRankIndex;
  }

  /**
   * Among features with A31_001 and a type of inundation, a value of 15 or 27 returns its index at
   * once. Otherwise the highest value wins, and a tie goes to the later feature because of <=. For
   * values 12, 21 and 21 at indices 0 to 2, it returns 2; with no such feature it returns -1.
   */
  final int getHazardMaxRankIndexForInundation(List<GeoJsonFeature> features) {
    int count = 0;
    int ask = 0;
    int maxRankIndex = -1;
    int maxRank = 0;
    for (GeoJsonFeature feature : features) {
      if (! feature.hasProperty("A31_001")) {
        count++;
        continue;
      }
      if (! feature.hasProperty("type") || ! feature.getProperty("type").equals("inundation")) {
        count++;
        continue;
      }
      // Integer.valueOf throws NumberFormatException if the property is not numeric.
      ask = Integer.valueOf(feature.getProperty("A31_001"));
      if (ask == 15 || ask == 27) {
        return count;
      }
      if (maxRank <= ask) {
        maxRank = ask;
        maxRankIndex = count;
      }
      count++;
    }
    return maxRankIndex;
  }

  /**
   * Looks only at features whose A33_001 equals validateNumber and that have an A33_002 and a type
   * of landslide_warning. An A33_002 of 2 returns at once; otherwise the highest A33_002 wins,
   * with ties going to the later index.
   */
  private int getHazardMaxRankIndexForLandslideWarningWithValidateNumber(
    List<GeoJsonFeature> features,
    int validateNumber) {
    int count = 0;
    int ask = 0;
    int maxRankIndex = -1;
    int maxRank = 0;
    int target = 2;
    for (GeoJsonFeature feature : features) {
      if (! feature.hasProperty("A33_001") || ! feature.getProperty("A33_001").equals(String.valueOf(validateNumber))) {
        count++;
        continue;
      }
      if (! feature.hasProperty("A33_002")) {
        count++;
        continue;
      }
      if (! feature.hasProperty("type") || ! feature.getProperty("type").equals("landslide_warning")) {
        count++;
        continue;
      }
      ask = Integer.valueOf(feature.getProperty("A33_002"));
      if (ask == target) {
        return count;
      }
      // maxRank starts at 0 and the comparison is <=, so even a rank of 0 sets the index; -1
      // remains only when no feature passed the checks.
      if (maxRank <= ask) {
        maxRank = ask;
        maxRankIndex = count;
      }
      count++;
    }
    return maxRankIndex;
  }

  /**
   * An inner class, not a static one, because its constructor calls the fragment's helpers, which
   * use getString and so need the fragment to be attached.
   */
  class HazardInformation {
    private Integer color;
    private String title;
    private String type;

    /**
     * The color may be 0 or Integer.MIN_VALUE and the title and type may be null when the
     * feature's properties match none of the rules.
     */
    public HazardInformation(GeoJsonFeature feature) {
      setColor(getHazardFeatureColor(feature));
      setTitle(getHazardFeatureTitle(feature));
      setType(getHazardFeatureType(feature));
    }

    public Integer getColor() {
      return color;
    }

    public void setColor(Integer color) {
      this.color = color;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }
  }
}
