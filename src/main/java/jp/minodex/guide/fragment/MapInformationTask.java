/*
 * Loads information about one location and shows it in the home fragment's map information rows:
 * the number of nearby places, the elevation, the prefecture and city name, the L alert and JMX
 * levels for that city, and ranked hazard features. run starts the place, elevation,
 * reverse-geocode and hazard fetches in that order on the calling thread. The commons fetch starts
 * on its own thread once reverse geocoding returns a prefecture and city. Each fetch hands its
 * response to a success method, and the rows are built inside blocks posted to
 * homeFragment.handler. Four isFetching flags are set together in run and each is cleared when its
 * request ends; they decide when hideIndicator may stop the activity indicator, and failures are
 * logged through fetchFailure.
 */
package jp.minodex.guide.fragment;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.json.commons.LabelResponse;
import jp.minodex.core.json.google.component.Elevation;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;
import jp.minodex.guide.log.LogData;
import jp.minodex.guide.log.Logger;

import org.json.JSONObject;

class MapInformationTask implements Runnable {
  /// Fragment
  final HomeFragment homeFragment;

  /// Location
  final Location location;

  /**
   * Rows are searched by child id (key, value, annotation_color, accessory_disclosure_indicator),
   * so each layout passed in must contain the ids its activate method uses.
   */
  final TextView placeSummaryTextView;
  final LinearLayout locationNameRow;
  final LinearLayout elevationRow;
  final LinearLayout jmxRow;
  final LinearLayout commonsSectionTitle;
  final LinearLayout lAlertRow;
  final LinearLayout hazardLandslideWarningSteepTerrainRow;
  final LinearLayout hazardLandslideWarningSectionTitle;
  final LinearLayout hazardLandslideWarningSedimentRow;
  final LinearLayout hazardLandslideWarningLandslideRow;
  final LinearLayout hazardInundationRow;
  final LinearLayout hazardInundationSectionTitle;
  /**
   * Stopped only through hideIndicator, and only once every fetch flag is false.
   */
  final ActivityIndicatorView indicatorView;

  /**
   * Passed as the timeout only to the elevation requests; the other requests use the one-argument
   * HttpClient.getString.
   */
  private final int TIMEOUT_MILISEC = 5000;
  /**
   * Selects the elevation source: false asks GSI and true asks Google. It becomes true after a GSI
   * attempt throws and stays true for the rest of this task.
   */
  private boolean isGoogle = false;
  /**
   * Each isFetching flag is true from run until its request ends, whether it succeeds or fails.
   * isFetchingCommons covers both reverse geocoding and the commons request that follows it.
   */
  private boolean isFetchingPlace = false;
  private boolean isFetchingElevation = false;
  boolean isFetchingCommons = false;
  private boolean isFetchingHazard = false;

  MapInformationTask(final HomeFragment homeFragment,
                     final Location location,
                     final TextView placeSummaryTextView,
                     final LinearLayout locationNameRow,
                     final LinearLayout elevationRow,
                     final LinearLayout jmxRow,
                     final LinearLayout commonsSectionTitle,
                     final LinearLayout lAlertRow,
                     final LinearLayout hazardLandslideWarningSteepTerrainRow,
                     final LinearLayout hazardLandslideWarningSectionTitle,
                     final LinearLayout hazardLandslideWarningSedimentRow,
                     final LinearLayout hazardLandslideWarningLandslideRow,
                     final LinearLayout hazardInundationRow,
                     final LinearLayout hazardInundationSectionTitle,
                     final ActivityIndicatorView indicatorView) {
    this.homeFragment = homeFragment;
    this.location = location;
    this.placeSummaryTextView = placeSummaryTextView;
    this.locationNameRow = locationNameRow;
    this.elevationRow = elevationRow;
    this.jmxRow = jmxRow;
    this.commonsSectionTitle = commonsSectionTitle;
    this.lAlertRow = lAlertRow;
    this.hazardLandslideWarningSteepTerrainRow = hazardLandslideWarningSteepTerrainRow;
    this.hazardLandslideWarningSectionTitle = hazardLandslideWarningSectionTitle;
    this.hazardLandslideWarningSedimentRow = hazardLandslideWarningSedimentRow;
    this.hazardLandslideWarningLandslideRow = hazardLandslideWarningLandslideRow;
    this.hazardInundationRow = hazardInundationRow;
    this.hazardInundationSectionTitle = hazardInundationSectionTitle;
    this.indicatorView = indicatorView;

    // These repeat the field initialisers; run sets the flags again before any fetch starts.
    isGoogle = false;
    isFetchingPlace = false;
    isFetchingElevation = false;
    isFetchingCommons = false;
    isFetchingHazard = false;
  }

  @Override
  public void run() {
    // All four flags are raised before any fetch begins, so a fetch that finishes early cannot
    // stop the indicator while the others are still pending.
    isFetchingPlace = true;
    isFetchingElevation = true;
    isFetchingCommons = true;
    isFetchingHazard = true;

    // The place and elevation requests return their body as a String, so each finishes on this
    // thread before the next call starts.
    fetchPlace();
    fetchElevation();
    fetchReverseGeoCording();
    fetchHazard();
  }

  /**
   * Shared failure path. Callers clear their own flag first, so the hideIndicator call here can
   * stop the indicator when this was the last outstanding fetch. A null exception is logged as an
   * unknown error.
   */
  final void fetchFailure(final Exception e) {
    hideIndicator();

    /// Log
    LogData logData = new LogData();
    logData.prettyFunction = AppUtil.getTag();
    if (e != null) {
      logData.message =  "Error occured. See exception message in \"response\". ";
      logData.response = e.getMessage();
    } else {
      logData.message =  "Unknown error occured.";
      logData.response = "No exception message.";
    }
    Logger.getInstance().send(homeFragment.getActivity(), logData);
  }

  /// 周辺のスポットを取得する
  public void fetchPlace() {
    try {
      final String URLString = URLStringFactory.URLStringForPlaces(
          location,
          UserDefaults.getInstance().getRadius(),
          "6",
          true);

      if (URLString == null) {
        isFetchingPlace = false;
        fetchFailure(new Exception("URLString is null."));

      } else {
        Log.e(AppUtil.getTag(), URLString);
        String response = HttpClient.getString(URLString);

        // A parse error inside fetchPlaceSuccess is thrown within this try, so it reaches the
        // catch below with the flag already cleared.
        fetchPlaceSuccess(response);
      }

    } catch (Exception e) {
      isFetchingPlace = false;
      fetchFailure(e);
    }
  }

  /// 標高を取得する
  private void fetchElevation() {
    fetchElevation(location);
  }
  private void fetchElevation(final Location localLocation) {
    // isGoogle picks the source: GSI on the first call, and Google after a GSI failure.
    final String URLString = URLStringFactory.URLStringForElevation(localLocation, isGoogle);

    if (URLString == null) {
      isFetchingElevation = false;
      fetchFailure(new Exception("URLString is null."));

    } else {
      // Debug message
      Log.e(AppUtil.getTag(), URLString);

      String response;
      try {
        response = HttpClient.getString(URLString, TIMEOUT_MILISEC);

        // The body is parsed here, inside the try, so a malformed response also triggers the
        // Google retry; fetchElevationSuccess parses the same body again to build the row.
        if (isGoogle) {
          final ElevationResponse elevationResponse =
              new Gson().fromJson(response, ElevationResponse.class);
          // An empty Google result counts as a failure, and no further retry is made.
          if (elevationResponse.getResults().size() > 0) {
            final Elevation elevation =
                (Elevation) elevationResponse.getResults().toArray()[0]; // 最初
            final Double dElevation = Double.valueOf(elevation.getElevation());
          } else {
            isFetchingElevation = false;
            fetchFailure(new Exception("Invalid elevation response."));
            return;
          }

        } else {
          // gsi
          final GSIElevationResponse elevationResponse =
              new Gson().fromJson(response, GSIElevationResponse.class);
          final Double dElevation = Double.valueOf(elevationResponse.getElevation());
        }

      } catch (Exception e) {
        // Change requesting place to Google.
        if (isGoogle) {
          isFetchingElevation = false;
          fetchFailure(e);
        } else {
          // Example: the GSI request times out, so isGoogle becomes true and the recursive call
          // asks Google once. If that also throws, the isGoogle branch above reports the failure,
          // so there is at most one retry.
          isGoogle = true;
          fetchElevation();
        }
        // The retry has already reported its own outcome, so this call must not go on to the
        // success handler.
        return;
      }
      fetchElevationSuccess(response);
    }
  }

  /// 逆ジオコーディングによる市区町村を取得する
  private void fetchReverseGeoCording() {
    // Commons depend on the prefecture and city, so they are fetched only from the success
    // callback. A geocoding failure clears isFetchingCommons because no commons request will
    // follow.
    ReverseGeocoder.getInstance().doReverseGeocode(location, false, new ReverseGeocoder.ReverseGeocoderCallback(){
      @Override
      public void reverseGeocodingSuccess(final String prefecture, final String city) {
        // Show
        activateVisiblityForLocationNameRow(prefecture, city, "");

        // fetchCommons waits on HttpClient, so it runs on a new thread rather than on the
        // callback's thread.
        new Thread( () -> {
          fetchCommons(prefecture, city);
        }).start();
      }

      @Override
      public void reverseGeocodingFailure(final Exception e) {
        isFetchingCommons = false;
        fetchFailure(e);

      }
    });
  }

  /// 市区町村のコモンズ情報を取得する
  final void fetchCommons(final String prefecture, final String city) {
    try {
      final String URLString = URLStringFactory.URLStringForCommonsMap(prefecture, city);

      if (URLString == null) {
        isFetchingCommons = false;
        fetchFailure(new Exception("URLString is null."));

      } else {
        // Debug message
        Log.e(AppUtil.getTag(), URLString);

        String response = HttpClient.getString(URLString);

        // Debug message
        Log.e(AppUtil.getTag(), response);

        // A parse error inside fetchCommonsSuccess is caught below, with isFetchingCommons cleared
        // there.
        fetchCommonsSuccess(response);
      }

    } catch (Exception e) {
      e.printStackTrace();
      isFetchingCommons = false;
      fetchFailure(e);
    }
  }

  /// ハザード情報の取得を行う
  private void fetchHazard() {
    try {
      // Any exception from building the URL, from the request or from GeoJSON.parse is handled by
      // the catch below.
      final String URLString = URLStringFactory.URLForHazard(
          new LatLng(location.getLatitude(), location.getLongitude()));
      String response = HttpClient.getString(URLString);

      // geojsonの分析（geojsonに形式は沿っているかを調べるため
      final GeoJSONObject geoJSONObject = GeoJSON.parse(response);
      // Only a FeatureCollection is accepted; any other GeoJSON type is reported as a failure.
      if (geoJSONObject instanceof FeatureCollection) {
        // toJSON turns the parsed collection back into a JSONObject, which is the form
        // GeoJsonLayer takes.
        JSONObject jsonObject = geoJSONObject.toJSON();
        fetchHazardSuccess(jsonObject);

      } else {
        Exception e = new Exception("URLString is null.");
        isFetchingHazard = false;
        fetchFailure(e);
      }

    } catch (Exception e) {
      isFetchingHazard = false;
      fetchFailure(e);

    }
  }

  // Success handle Methods
  private void fetchPlaceSuccess(final String response) {
    // The flag is cleared before parsing, so hideIndicator counts this fetch as done whether it is
    // reached through the row update or through fetchFailure after a parse error.
    isFetchingPlace = false;
    final PlaceResponse placeResponse = new Gson().fromJson(response, PlaceResponse.class);
    // Only the count of places is shown, not the places themselves.
    activateVisiblityForPlaceSummaryTextView(placeResponse.getPlaces().size());
  }

  private void fetchElevationSuccess(final String response) {
    isFetchingElevation = false;
    // isGoogle still names the source that produced this response, because fetchElevation sets it
    // before making the request.
    if (isGoogle) {
      final ElevationResponse elevationResponse =
          new Gson().fromJson(response, ElevationResponse.class);
      // The same body was already checked as non-empty in fetchElevation before this call.
      if (elevationResponse.getResults().size() > 0) {
        final Elevation elevation =
            (Elevation) elevationResponse.getResults().toArray()[0]; // 最初
        activateVisiblityForElevationRow(Double.valueOf(elevation.getElevation()));
      }
    } else {
      // gsi
      final GSIElevationResponse elevationResponse =
          new Gson().fromJson(response, GSIElevationResponse.class);
      activateVisiblityForElevationRow(Double.valueOf(elevationResponse.getElevation()));
    }
  }

  private void fetchCommonsSuccess(final String response) {
    Log.e(AppUtil.getTag(), response);

    // With the flag now cleared, this hideIndicator call stops the indicator if the other three
    // fetches are done.
    isFetchingCommons = false;
    hideIndicator();
    final LabelResponse labelResponse =
        new Gson().fromJson(response, LabelResponse.class);
    // Only the first entry of each list is used: commons drives the L alert row and jmx drives the
    // JMX row. An empty list leaves its row untouched.
    if (labelResponse.getCommons().size() > 0) {
      final Commons commons =
          (Commons) labelResponse.getCommons().toArray()[0]; // 最初
      activateVisiblityForLAlertRow(commons);
    }
    if (labelResponse.getJmx().size() > 0) {
      final Commons commons =
          (Commons) labelResponse.getJmx().toArray()[0]; // 最初
      activateVisiblityForJmxRow(commons);
    }
  }

  private void fetchHazardSuccess(final JSONObject response) {
    isFetchingHazard = false;

    // hazard
    final GeoJsonLayer layer = new GeoJsonLayer(null, response);
    if (layer == null || layer.getFeatures() == null) {
      hideIndicator();
    }

    // 自動分類
    final List<GeoJsonFeature> features = Lists.newArrayList(layer.getFeatures());
    final List<HomeFragment.HazardInformation> hazardInformations = new ArrayList<>();

    // Each getHazardMaxRankIndexFor method gives an index into features, and -1 is treated as no
    // match. The list ends up with zero to four entries, in the order steep terrain, sediment,
    // landslide, inundation.
    int steepTerrainIndex = homeFragment.getHazardMaxRankIndexForSteepTerrain(features);
    if (steepTerrainIndex != -1) {
      // HazardInformation is an inner class of HomeFragment, so it is created through the
      // homeFragment instance.
      hazardInformations.add(homeFragment.new HazardInformation(features.get(steepTerrainIndex)));
    }
    int sedimentIndex = homeFragment.getHazardMaxRankIndexForSediment(features);
    if (sedimentIndex != -1) {
      hazardInformations.add(homeFragment.new HazardInformation(features.get(sedimentIndex)));
    }
    int landslideIndex = homeFragment.getHazardMaxRankIndexForLandslide(features);
    if (landslideIndex != -1) {
      hazardInformations.add(homeFragment.new HazardInformation(features.get(landslideIndex)));
    }
    int inundationIndex = homeFragment.getHazardMaxRankIndexForInundation(features);
    if (inundationIndex != -1) {
      hazardInformations.add(homeFragment.new HazardInformation(features.get(inundationIndex)));
    }

    // This is called even when the list is empty, so the indicator is still checked; the posted
    // block then configures no rows.
    activateVisiblityForHazardRow(hazardInformations);
  }

  /// Actions
  private void activateVisiblityForPlaceSummaryTextView(int placesSize) {
    hideIndicator();

    homeFragment.handler.post( () -> {
      // The fragment may be detached by the time the posted block runs. getString would then
      // throw, so the update is skipped, as in the other posted blocks.
      if (!homeFragment.isAdded()) return;    // Before onAttach or after onDetach.
      placeSummaryTextView.setText(String.format(
          homeFragment.getString(R.string.map_information_place_summary_template),
          UserDefaults.getInstance().getRadius(),
          placesSize));
      placeSummaryTextView.setVisibility(View.VISIBLE);
    });
  }

  final void activateVisiblityForLocationNameRow(
      final String prefecture,
      final String city,
      final String sublocality) {
    hideIndicator();

    homeFragment.handler.post( () -> {
      if (!homeFragment.isAdded()) return;    // Before onAttach or after onDetach.
      // key
      TextView key = locationNameRow.findViewById(R.id.key);
      key.setText(homeFragment.getString(R.string.map_information_key_location_name));

      // value
      TextView value = locationNameRow.findViewById(R.id.value);
      value.setText( String.format(
          homeFragment.getString(R.string.map_information_value_location_name_template),
          prefecture,
          city) );
      // Any non-null sublocality, including the empty string from the reverse-geocoding callback,
      // replaces the text set above with the three-argument template. Only null keeps the
      // prefecture-and-city text.
      if (sublocality != null) {
        value.setText( String.format(
            homeFragment.getString(R.string.map_information_value_location_name_with_sublocality_template),
            prefecture,
            city,
            sublocality) );
      }

      // annotation color
      View annotationColor = locationNameRow.findViewById(R.id.annotation_color);
      // No click listener is set on this row, and both the colour marker and the disclosure arrow
      // are hidden.
      annotationColor.setVisibility(View.GONE);

      // accessary
      ImageView indicator = locationNameRow.findViewById(R.id.accessory_disclosure_indicator);
      indicator.setVisibility(View.GONE);

      locationNameRow.setVisibility(View.VISIBLE);
    });
  }

  private void activateVisiblityForElevationRow(double elevation) {
    hideIndicator();

    homeFragment.handler.post( () -> {
      if (!homeFragment.isAdded()) return;    // Before onAttach or after onDetach.
      // key
      TextView key = elevationRow.findViewById(R.id.key);
      key.setText(homeFragment.getString(R.string.map_information_key_elevation));

      // value
      TextView value = elevationRow.findViewById(R.id.value);
      // elevation is passed as a double, so the template's format specifier must accept a
      // floating-point value.
      value.setText( String.format(
          homeFragment.getString(R.string.map_information_value_elevation_template),
          elevation) );

      // annotation color
      View annotationColor = elevationRow.findViewById(R.id.annotation_color);
      annotationColor.setVisibility(View.GONE);

      // accessary
      ImageView indicator = elevationRow.findViewById(R.id.accessory_disclosure_indicator);
      indicator.setVisibility(View.GONE);

      elevationRow.setVisibility(View.VISIBLE);
    });
  }

  private void activateVisiblityForJmxRow(final Commons commons) {
    hideIndicator();

    homeFragment.handler.post( () -> {
      if (!homeFragment.isAdded()) return;    // Before onAttach or after onDetach.
      // Only feed levels 200, 400 and 500 have JMX colour and string resources. Any other level
      // leaves the row hidden, as does a missing level.
      if ("200".equals(commons.getFeed_level()) ||
          "400".equals(commons.getFeed_level()) ||
          "500".equals(commons.getFeed_level())) {
        // Resource names are built from the level: level "400" looks up the colour
        // map_information_jmx_400 and the string map_information_value_jmx_400. getIdentifier
        // returns 0 for a missing name, so every level allowed above needs both resources.
        final int colorResourceID = homeFragment.getResources().getIdentifier(
            "map_information_jmx_" + commons.getFeed_level(), "color", homeFragment.getActivity().getPackageName());
        final int valueResourceID = homeFragment.getResources().getIdentifier(
            "map_information_value_jmx_" + commons.getFeed_level(), "string", homeFragment.getActivity().getPackageName());

        // key
        TextView key = jmxRow.findViewById(R.id.key);
        key.setText(homeFragment.getString(R.string.map_information_key_jmx));
        Log.e(AppUtil.getTag(), "Level " + commons.getFeed_level());

        // value
        TextView value = jmxRow.findViewById(R.id.value);
        value.setText(homeFragment.getString(valueResourceID));

        // annotation color
        View annotationColor = jmxRow.findViewById(R.id.annotation_color);
        annotationColor.setBackgroundColor(homeFragment.getResources().getColor(colorResourceID));

        // OnClickListener
        jmxRow.setOnClickListener(view -> {
          homeFragment.hideActionSheet();

          /// CommonsDetailFragment へ遷移する
          Bundle bundle = new Bundle();
          bundle.putString("prefecture", null);
          bundle.putString("city", null);
          bundle.putString("category", commons.getCommons_category());
          bundle.putParcelable("commons", commons);
          bundle.putString("navigation_back_text", homeFragment.getString(R.string.navigation_back_button_label));
          CommonsDetailFragment fragment = new CommonsDetailFragment();
          fragment.setArguments(bundle);

          ((BaseContainerFragment)homeFragment.getParentFragment()).pushFragment(fragment,true);
        });

        jmxRow.setVisibility(View.VISIBLE);

        // section title
        TextView title = commonsSectionTitle.findViewById(R.id.title);
        title.setText(homeFragment.getString(R.string.commons_initial_title_label));
        // The JMX and L alert rows share this section title, so either one makes it visible.
        commonsSectionTitle.setVisibility(View.VISIBLE);
      }
    });
  }

  private void activateVisiblityForLAlertRow(final Commons commons) {
    hideIndicator();

    // Unlike the JMX row, level 300 is accepted here, and the level is checked before posting, on
    // the calling thread. A null commons or a null level shows nothing.
    if (commons != null && commons.getFeed_level() != null) {
        if (commons.getFeed_level().equals("200")||
            commons.getFeed_level().equals("300")||
            commons.getFeed_level().equals("400")||
            commons.getFeed_level().equals("500")) {
          homeFragment.handler.post( () -> {
            if (!homeFragment.isAdded()) return;    // Before onAttach or after onDetach.
            // Same name-based lookup as the JMX row, with the l_alert prefix: level "300" gives
            // map_information_l_alert_300 and map_information_value_l_alert_300.
            final int colorResourceID = homeFragment.getResources().getIdentifier(
                "map_information_l_alert_" + commons.getFeed_level(), "color", homeFragment.getActivity().getPackageName());
            final int valueResourceID = homeFragment.getResources().getIdentifier(
                "map_information_value_l_alert_" + commons.getFeed_level(), "string", homeFragment.getActivity().getPackageName());
            // key
            TextView key = lAlertRow.findViewById(R.id.key);
            key.setText(homeFragment.getString(R.string.map_information_key_l_alert));

            // value
            TextView value = lAlertRow.findViewById(R.id.value);
            value.setText(homeFragment.getString(valueResourceID));

            // annotation color
            View annotationColor = lAlertRow.findViewById(R.id.annotation_color);
            annotationColor.setBackgroundColor(homeFragment.getResources().getColor(colorResourceID));

            // OnClickListener
            lAlertRow.setOnClickListener(view -> {
              homeFragment.hideActionSheet();

              /// CommonsDetailFragment へ遷移する
              Bundle bundle = new Bundle();
              bundle.putString("prefecture", null);
              bundle.putString("city", null);
              bundle.putString("category", commons.getCommons_category());
              bundle.putParcelable("commons", commons);
              bundle.putString("navigation_back_text", homeFragment.getString(R.string.navigation_back_button_label));
              CommonsDetailFragment fragment = new CommonsDetailFragment();
              fragment.setArguments(bundle);

              ((BaseContainerFragment) homeFragment.getParentFragment()).pushFragment(fragment, true);
            });

            lAlertRow.setVisibility(View.VISIBLE);

            // section title
            TextView title = commonsSectionTitle.findViewById(R.id.title);
            title.setText(homeFragment.getString(R.string.commons_initial_title_label));
            commonsSectionTitle.setVisibility(View.VISIBLE);
          });
        }
    }
  }

  private void activateVisiblityForHazardRow(final List<HomeFragment.HazardInformation> hazardInformations) {
    hideIndicator();

    homeFragment.handler.post(() -> {
      if (!homeFragment.isAdded()) return;    // Before onAttach or after onDetach.
      // hazard
      boolean isShowing = false;
      // Rows follow the list order built in fetchHazardSuccess; a type that matches none of the
      // four strings is skipped.
      for (HomeFragment.HazardInformation hazardInformation : hazardInformations) {
        if (hazardInformation.getType().equals("landslide_warning_steep_terrain")) {
          configureHazardRow(hazardLandslideWarningSteepTerrainRow, hazardInformation, isShowing);

          // section title
          TextView title = hazardLandslideWarningSectionTitle.findViewById(R.id.title);
          title.setText(homeFragment.getString(R.string.map_hazard_landslide_warning_title));
          hazardLandslideWarningSectionTitle.setVisibility(View.VISIBLE);
          isShowing = true;
        }
        if (hazardInformation.getType().equals("landslide_warning_sediment")) {
          configureHazardRow(hazardLandslideWarningSedimentRow, hazardInformation, isShowing);

          // section title
          TextView title = hazardLandslideWarningSectionTitle.findViewById(R.id.title);
          title.setText(homeFragment.getString(R.string.map_hazard_landslide_warning_title));
          hazardLandslideWarningSectionTitle.setVisibility(View.VISIBLE);
          isShowing = true;
        }
        if (hazardInformation.getType().equals("landslide_warning_landslide")) {
          configureHazardRow(hazardLandslideWarningLandslideRow, hazardInformation, isShowing);

          // section title
          TextView title = hazardLandslideWarningSectionTitle.findViewById(R.id.title);
          title.setText(homeFragment.getString(R.string.map_hazard_landslide_warning_title));
          hazardLandslideWarningSectionTitle.setVisibility(View.VISIBLE);
          isShowing = true;
        }
        if (hazardInformation.getType().equals("inundation")) {
          // Example: with a steep terrain entry and an inundation entry, the steep terrain row
          // gets the hazard key label. The inundation row is then configured with isShowing true,
          // so its key text stays as it was.
          configureHazardRow(hazardInundationRow, hazardInformation, isShowing);

          // section title
          TextView title = hazardInundationSectionTitle.findViewById(R.id.title);
          title.setText(homeFragment.getString(R.string.map_hazard_inundation_title));
          hazardInundationSectionTitle.setVisibility(View.VISIBLE);
          isShowing = true;
        }
      }
    });
  }

  /**
   * Called only inside the block that activateVisiblityForHazardRow posts to homeFragment.handler,
   * so these view changes happen on the handler's thread.
   */
  private void configureHazardRow(
      final LinearLayout row,
      final HomeFragment.HazardInformation hazardInformation,
      final boolean isShowing) {
    TextView value = row.findViewById(R.id.value);
    value.setText(hazardInformation.getTitle());

    View annotationColor = row.findViewById(R.id.annotation_color);
    // HazardInformation.getColor is used directly as a colour value, not as a resource id.
    annotationColor.setBackgroundColor(hazardInformation.getColor());

    if (!isShowing) {
      // key
      TextView key = row.findViewById(R.id.key);
      key.setText(homeFragment.getString(R.string.map_information_key_hazard));
    }

    // accessary
    ImageView indicator = row.findViewById(R.id.accessory_disclosure_indicator);
    indicator.setVisibility(View.GONE);

    row.setVisibility(View.VISIBLE);
  }

  private void hideIndicator() {
    // Success and failure paths all call this, but any call made before the last flag clears
    // returns without posting. Example: place, elevation and hazard are done while commons is
    // pending, so the call returns and the indicator keeps running.
    if (isFetchingPlace ||
        isFetchingElevation ||
        isFetchingCommons||
        isFetchingHazard) return;

    // Unlike the row updates, this block has no isAdded check; it touches only indicatorView.
    homeFragment.handler.post(() -> {
      indicatorView.stop();
    });
  }

}
