/*
 * Runs four independent lookups for one location in sequence: nearby places within the saved
 * radius, elevation (GSI first, with one fallback to the Google elevation API), reverse geocoding
 * through a callback object given this fetcher, and hazard GeoJSON. Each HTTP call returns its
 * body directly to the caller, so `run()` moves through the lookups one after another on whatever
 * thread runs it. Each success path parses the response and posts view updates to
 * `fragment.handler`, skipping them if the fragment is no longer added. Four `isFetching` flags
 * are shared across the branches, and the activity indicator is stopped only once every flag is
 * false.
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

// Fetches places, elevation, commons and hazard information for a location and fills in the map information rows.
class PlaceMapFetcher implements Runnable {
    /**
     * Source of the handler used for all view work, of string and color resources, of the hazard
     * ranking helpers and of the parent container used for navigation.
     */
    final PlaceMapFragment fragment;
    final Location location;
    /**
     * Rows start hidden as far as this class is concerned; each one is filled in and made visible
     * only when its lookup succeeds with a value worth showing.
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
    final ActivityIndicatorView indicatorView;

    /**
     * In milliseconds. It is passed only to the elevation request; the other requests use
     * HttpClient's own default.
     */
    private final int TIMEOUT_MILISEC = 5000; // Max Timeout 5 sec.

    /**
     * Never reset. Once the GSI attempt fails, this instance keeps using Google for any later
     * elevation request.
     */
    private boolean isGoogle = false; // If this value is true, the Google elevation api is used instead of GSI.
    /**
     * Each flag is true from the start of `run()` until its branch finishes or fails, and
     * `hideIndicator()` reads all four.
     */
    private boolean isFetchingPlace = false;
    private boolean isFetchingElevation = false;
    /**
     * Package-visible, unlike the other flags. Within this file it is cleared only in
     * `fetchCommons` and `fetchCommonsSuccess`, so the indicator keeps spinning until the commons
     * step has run.
     */
    boolean isFetchingCommons = false;
    private boolean isFetchingHazard = false;

    PlaceMapFetcher(PlaceMapFragment _fragment, Location _location, TextView _placeSummaryTextView, LinearLayout _locationNameRow, LinearLayout _elevationRow, LinearLayout _jmxRow, LinearLayout _commonsSectionTitle, LinearLayout _lAlertRow, LinearLayout _hazardLandslideWarningSteepTerrainRow, LinearLayout _hazardLandslideWarningSectionTitle, LinearLayout _hazardLandslideWarningSedimentRow, LinearLayout _hazardLandslideWarningLandslideRow, LinearLayout _hazardInundationRow, LinearLayout _hazardInundationSectionTitle, ActivityIndicatorView _indicatorView) {
        fragment = _fragment;
        location = _location;
        placeSummaryTextView = _placeSummaryTextView;
        locationNameRow = _locationNameRow;
        elevationRow = _elevationRow;
        jmxRow = _jmxRow;
        commonsSectionTitle = _commonsSectionTitle;
        lAlertRow = _lAlertRow;
        hazardLandslideWarningSteepTerrainRow = _hazardLandslideWarningSteepTerrainRow;
        hazardLandslideWarningSectionTitle = _hazardLandslideWarningSectionTitle;
        hazardLandslideWarningSedimentRow = _hazardLandslideWarningSedimentRow;
        hazardLandslideWarningLandslideRow = _hazardLandslideWarningLandslideRow;
        hazardInundationRow = _hazardInundationRow;
        hazardInundationSectionTitle = _hazardInundationSectionTitle;

        indicatorView = _indicatorView;
    }

    /**
     * All four flags are raised before any fetch starts, so an early-finishing branch cannot stop
     * the indicator while others are still pending.
     */
    @Override
    public void run() {
        // Start process !
        isFetchingPlace = true;
        isFetchingElevation = true;
        isFetchingCommons = true;
        isFetchingHazard = true;
        fetchPlace();
        fetchElevation();
        fetchReverseGeoCording();
        fetchHazard();
    }

    /**
     * Callers clear their own flag before calling this, so the `hideIndicator()` check already
     * sees the failed branch as done. The failure is then sent to the remote logger; a null
     * exception is logged with fixed placeholder text.
     */
    final void fetchFailure(Exception e){
        hideIndicator();

        LogData logData = new LogData();
        logData.prettyFunction = AppUtil.getTag();
        if (e != null) {
            logData.message = "Error occured. See exception message in \"response\". ";
            logData.response = e.getMessage();
        } else {// Unknown error occured.
            logData.message = "Unknown error occured.";
            logData.response = "No exception message.";
        }
        Logger.getInstance().send(fragment.getActivity(), logData);
    }

    /**
     * The radius comes from UserDefaults, and the same radius is shown later in the summary text.
     * Parse errors thrown inside `fetchPlaceSuccess` also land in this catch, which clears the
     * flag again and reports the failure.
     */
    @SuppressWarnings("WeakerAccess")
    public void fetchPlace() {
        try {
            String URLString = URLStringFactory.URLStringForPlaces(location, UserDefaults.getInstance().getRadius(), "6", true);
            if (URLString == null) {
                isFetchingPlace = false;
                fetchFailure(new Exception("URLString is null."));
            }else
            {
                // Logs the request URL at error level.
                Log.e(AppUtil.getTag(), URLString);
                String response = HttpClient.getString(URLString);
                fetchPlaceSuccess(response);
            }
        } catch (Exception e) {
            isFetchingPlace = false;
            fetchFailure(e);
        }
    }

    /**
     * Uses the location given to the constructor, and is the entry point the GSI-to-Google
     * fallback calls again.
     */
    private void fetchElevation() {
        fetchElevation(location);
    }

    /**
     * The response is parsed here only to validate it. `fetchElevationSuccess` parses the same
     * string again to display it, so a response reaches the UI only after passing this check.
     */
    private void fetchElevation(Location _location) {
        String URLString = URLStringFactory.URLStringForElevation(_location, isGoogle);
        if (URLString == null) {
            isFetchingElevation = false;
            fetchFailure(new Exception("URLString is null."));
        } else {
            Log.e(AppUtil.getTag(), URLString);

            String response;

            try {
                response = HttpClient.getString(URLString, TIMEOUT_MILISEC);
                // Convert json format string value to object.
                if (isGoogle) {
                    ElevationResponse elevationResponse = new Gson().fromJson(response, ElevationResponse.class);
                    // An empty Google results list counts as a failure. This also guarantees that
                    // `fetchElevationSuccess` finds at least one result.
                    if (elevationResponse.getResults().size() > 0) {
                        Elevation _elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                        // `Double.valueOf` throws `NumberFormatException` on a non-numeric
                        // elevation, and that sends control into the catch below.
                        Double.valueOf(_elevation.getElevation()); // Validate the response.
                    } else {
                        isFetchingElevation = false;
                        fetchFailure(new Exception("Invalid elevation response."));
                        return;
                    }
                } else {
                    GSIElevationResponse elevationResponse = new Gson().fromJson(response, GSIElevationResponse.class);
                    // The GSI response has a single elevation value instead of a results list. The
                    // same numeric check applies.
                    Double.valueOf(elevationResponse.getElevation());
                }
            } catch (Exception e) {
                // Google is the last source, so its errors are final. A GSI error instead switches
                // the flag and retries exactly once, because on the retry `isGoogle` is already
                // true and goes down the failure path.
                if (isGoogle) {
                    isFetchingElevation = false;
                    fetchFailure(e);// Can't parse a response string -> Json key not found, etc.
                } else {
                    isGoogle = true;
                    fetchElevation();
                }
                // Returns so that the outer call does not also reach `fetchElevationSuccess` with
                // a stale or null response after the fallback has already handled things.
                return;
            }

            fetchElevationSuccess(response);
        }
    }

    private void fetchReverseGeoCording() {
        // Hands this fetcher to the callback object, which can reach the package-visible methods
        // `fetchCommons`, `activateVisiblityForLocationNameRow` and `fetchFailure`.
        ReverseGeocoder.getInstance().doReverseGeocode(location, false, new PlaceMapReverseGeocoderCallback(this));
    }

    /**
     * Looks up commons information by prefecture and city rather than by coordinates, so it
     * depends on reverse-geocoded names.
     */
    final void fetchCommons(String _prefecture, String _city) {
        try {
            String URLString = URLStringFactory.URLStringForCommonsMap(_prefecture, _city);
            if (URLString == null) {
                isFetchingCommons = false;
                fetchFailure(new Exception("URLString is null."));
            }else {
                Log.e(AppUtil.getTag(), URLString);

                String response = HttpClient.getString(URLString);

                Log.e(AppUtil.getTag(), response); // Debug.

                fetchCommonsSuccess(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFetchingCommons = false;
            fetchFailure(e);
        }
    }

    /**
     * No null check on the URL here. Any exception from building it, from the request or from
     * parsing is reported through the catch.
     */
    private void fetchHazard() {
        try {
            String URLString = URLStringFactory.URLForHazard(new LatLng(location.getLatitude(), location.getLongitude()));

            String response = HttpClient.getString(URLString);

            GeoJSONObject geoJSONObject = GeoJSON.parse(response);
            // Only a FeatureCollection is accepted. Any other GeoJSON type is treated as a
            // failure.
            if (geoJSONObject instanceof FeatureCollection) {
                // Converted back to an `org.json` object because the maps-utils GeoJsonLayer
                // constructor takes JSONObject input.
                JSONObject jso = geoJSONObject.toJSON();
                fetchHazardSuccess(jso);
            } else {
                Exception exception = new Exception("URLString is null.");
                isFetchingHazard = false;
                fetchFailure(exception);
            }
        } catch (Exception e) {
            isFetchingHazard = false;
            fetchFailure(e);
        }
    }

    private void fetchPlaceSuccess(String response){
        // The flag is cleared before parsing, so the `hideIndicator()` call inside the display
        // method counts this branch as done. If parsing throws, `fetchPlace`'s catch clears it
        // again and reports the failure.
        isFetchingPlace = false;

        // Convert json format string value to object.
        PlaceResponse placeResponse = new Gson().fromJson(response, PlaceResponse.class);

        // Only the number of places is used, not their contents.
        activateVisiblityForPlaceSummaryTextView(placeResponse.getPlaces().size());
    }

    private void fetchElevationSuccess(String response) {
        // For Google, the results list is known to be non-empty because `fetchElevation` already
        // returned early on an empty list.
        isFetchingElevation = false;

        Elevation elevation;

        // Convert json format string value to object.
        if (isGoogle) {
            ElevationResponse elevationResponse = new Gson().fromJson(response, ElevationResponse.class);
            if (elevationResponse.getResults().size() > 0) {
                elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                activateVisiblityForElevationRow(Double.valueOf(elevation.getElevation()));
            }
        } else {
            GSIElevationResponse gsiElevationResponse = new Gson().fromJson(response, GSIElevationResponse.class);
            activateVisiblityForElevationRow(Double.valueOf(gsiElevationResponse.getElevation()));
        }
    }

    private void fetchCommonsSuccess(String response) {
        Log.e(AppUtil.getTag(), response); // Debug.

        isFetchingCommons = false;
        // Called here as well as in the row methods because neither row may qualify for display,
        // and the indicator must still stop in that case.
        hideIndicator();

        // Convert json format string value to object.
        LabelResponse labelResponse = new Gson().fromJson(response, LabelResponse.class);

        // Only the first entry of each collection is shown. Commons entries feed the L-alert row
        // and Jmx entries feed the JMX row.
        if (labelResponse.getCommons().size() > 0) {
            Commons lAlert = (Commons) labelResponse.getCommons().toArray()[0];
            activateVisiblityForLAlertRow(lAlert);
        }
        if (labelResponse.getJmx().size() > 0) {
            Commons jmx = (Commons) labelResponse.getJmx().toArray()[0];
            activateVisiblityForJmxRow(jmx);
        }
    }

    private void fetchHazardSuccess(JSONObject response) {
        isFetchingHazard = false;

        // The layer is built without a map (null) only to get parsed features out of the JSON.
        GeoJsonLayer layer = new GeoJsonLayer(null, response);
        if (layer == null || layer.getFeatures() == null) {
            hideIndicator();// Invalid response.
        }
        // Copied into a list so the fragment's ranking helpers can return positions into it.
        List<GeoJsonFeature> geoJsonFeatures = Lists.newArrayList(layer.getFeatures());

        List<PlaceMapFragment.HazardInformation> hazardInformations = new ArrayList<>();

        // Each helper returns the index of the highest-ranked feature of one hazard kind, or -1
        // when none is present. At most four entries are collected, in the order steep terrain,
        // sediment, landslide, inundation, and that order drives the labelling in
        // `activateVisiblityForHazardRow`.
        int steepTerrainIndex = fragment.getHazardMaxRankIndexForSteepTerrain(geoJsonFeatures);
        if (steepTerrainIndex != -1)
            hazardInformations.add(fragment.new HazardInformation(geoJsonFeatures.get(steepTerrainIndex)));
        int sedimentIndex = fragment.getHazardMaxRankIndexForSediment(geoJsonFeatures);
        if (sedimentIndex != -1)
            hazardInformations.add(fragment.new HazardInformation(geoJsonFeatures.get(sedimentIndex)));
        int landslideIndex = fragment.getHazardMaxRankIndexForLandslide(geoJsonFeatures);
        if (landslideIndex != -1)
            hazardInformations.add(fragment.new HazardInformation(geoJsonFeatures.get(landslideIndex)));

        int inundationIndex = fragment.getHazardMaxRankIndexForInundation(geoJsonFeatures);
        if (inundationIndex != -1)
            hazardInformations.add(fragment.new HazardInformation(geoJsonFeatures.get(inundationIndex)));

        activateVisiblityForHazardRow(hazardInformations);
    }

    private void activateVisiblityForPlaceSummaryTextView(int placesSize) {
        // Hides the indicator from the calling thread, then posts the view change. The `isAdded()`
        // check inside the post guards against the fragment having been detached while the network
        // calls ran.
        hideIndicator();
        fragment.handler.post(() -> {
            if (fragment.isAdded()) {
                // Fills the template with the saved radius and the count. For example, a radius of
                // 500 with 3 places found gives the template those two values in that order.
                String formattedString = String.format(fragment.getString(R.string.map_information_place_summary_template), UserDefaults.getInstance().getRadius(), placesSize);
                placeSummaryTextView.setText(formattedString);
                placeSummaryTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Package-visible so the reverse-geocoder callback can supply the names.
     */
    final void activateVisiblityForLocationNameRow(String prefecture, String city, String sublocality) {
        hideIndicator();
        fragment.handler.post(() -> {
            if (!fragment.isAdded()) return;
            TextView key = (TextView) locationNameRow.findViewById(R.id.key);
            key.setText(fragment.getString(R.string.map_information_key_location_name));

            TextView value = (TextView) locationNameRow.findViewById(R.id.value);
            // The prefecture-and-city text is always set first, then replaced by the three-part
            // template when a sublocality is available.
            String formattedString = String.format(fragment.getString(R.string.map_information_value_location_name_template), prefecture, city);
            value.setText(formattedString);
            if (sublocality != null) {
                formattedString = String.format(fragment.getString(R.string.map_information_value_location_name_with_sublocality_template), prefecture, city, sublocality);
                value.setText(formattedString);
            }

            // Plain information rows hide the color swatch and the disclosure arrow; only the
            // commons rows use the swatch.
            View _view = locationNameRow.findViewById(R.id.annotation_color);
            _view.setVisibility(View.GONE);

            ImageView __view = (ImageView) locationNameRow.findViewById(R.id.accessory_disclosure_indicator);
            __view.setVisibility(View.GONE);

            locationNameRow.setVisibility(View.VISIBLE);
        });
    }

    private void activateVisiblityForElevationRow(double elevation) {
        hideIndicator();
        fragment.handler.post(() -> {
            if (!fragment.isAdded()) return;
            TextView key = (TextView) elevationRow.findViewById(R.id.key);
            key.setText(fragment.getString(R.string.map_information_key_elevation));

            TextView value = (TextView) elevationRow.findViewById(R.id.value);
            // The elevation is passed to the template as a double, so the template's format
            // specifier must accept a floating-point value.
            String formattedString = String.format(fragment.getString(R.string.map_information_value_elevation_template), elevation);
            value.setText(formattedString);

            View _view = elevationRow.findViewById(R.id.annotation_color);
            _view.setVisibility(View.GONE);

            ImageView __view = (ImageView) elevationRow.findViewById(R.id.accessory_disclosure_indicator);
            __view.setVisibility(View.GONE);

            elevationRow.setVisibility(View.VISIBLE);
        });
    }

    private void activateVisiblityForJmxRow(Commons jmx) {
        hideIndicator();
        fragment.handler.post(() -> {
            if (!fragment.isAdded()) return;
            // Only feed levels 200, 400 and 500 produce a JMX row; any other level leaves it
            // hidden. Comparing from the constant side means a null level simply fails the test.
            if ("200".equals(jmx.getFeed_level()) || "400".equals(jmx.getFeed_level()) || "500".equals(jmx.getFeed_level())) {
                // Resource names are built from the level. Level 400, for example, looks up the
                // color `map_information_jmx_400` and the string `map_information_value_jmx_400`,
                // so each accepted level needs both resources to exist.
                int annotationColorID = fragment.getResources().getIdentifier("map_information_jmx_" + jmx.getFeed_level(), "color", fragment.getActivity().getPackageName());
                int valueID = fragment.getResources().getIdentifier("map_information_value_jmx_" + jmx.getFeed_level(), "string", fragment.getActivity().getPackageName());

                TextView key = (TextView) jmxRow.findViewById(R.id.key);
                key.setText(fragment.getString(R.string.map_information_key_jmx));

                Log.e(AppUtil.getTag(), "Level " + jmx.getFeed_level());

                TextView value = (TextView) jmxRow.findViewById(R.id.value);
                value.setText(fragment.getString(valueID));

                View _view = jmxRow.findViewById(R.id.annotation_color);
                _view.setBackgroundColor(fragment.getResources().getColor(annotationColorID));

                // Tapping opens the detail screen for this entry with a null prefecture and city.
                // The parent fragment is cast to BaseContainerFragment, so this screen must be
                // hosted in one.
                jmxRow.setOnClickListener(view -> {
                    fragment.hideActionSheet();
                    Bundle bundle = new Bundle();
                    bundle.putString("prefecture", null);
                    bundle.putString("city", null);
                    bundle.putString("category", jmx.getCommons_category());
                    bundle.putParcelable("commons", jmx);
                    bundle.putString("navigation_back_text", fragment.getString(R.string.navigation_back_button_label));

                    CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
                    commonsDetailFragment.setArguments(bundle);
                    ((BaseContainerFragment)fragment.getParentFragment()).pushFragment(commonsDetailFragment, true);
                });

                jmxRow.setVisibility(View.VISIBLE);

                // Either commons row makes the shared section title visible, so the title appears
                // if at least one of the two rows qualifies.
                TextView commonsTitle = (TextView) commonsSectionTitle.findViewById(R.id.title);
                commonsTitle.setText(fragment.getString(R.string.commons_initial_title_label));

                commonsSectionTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    private void activateVisiblityForLAlertRow(Commons lAlert) {
        hideIndicator();
        fragment.handler.post(() -> {
            if (!fragment.isAdded()) return;
            // L-alert accepts one more level than JMX: 200, 300, 400 and 500. Resource names
            // follow the same pattern, for example `map_information_l_alert_300`.
            if (lAlert.getFeed_level().equals("200") || lAlert.getFeed_level().equals("300") || lAlert.getFeed_level().equals("400") || lAlert.getFeed_level().equals("500")) {
                int annotationColorID = fragment.getResources().getIdentifier("map_information_l_alert_" + lAlert.getFeed_level(), "color", fragment.getActivity().getPackageName());
                int valueID = fragment.getResources().getIdentifier("map_information_value_l_alert_" + lAlert.getFeed_level(), "string", fragment.getActivity().getPackageName());

                TextView key = (TextView) lAlertRow.findViewById(R.id.key);
                key.setText(fragment.getString(R.string.map_information_key_l_alert));

                TextView value = (TextView) lAlertRow.findViewById(R.id.value);
                value.setText(fragment.getString(valueID));

                View _view = lAlertRow.findViewById(R.id.annotation_color);
                _view.setBackgroundColor(fragment.getResources().getColor(annotationColorID));

                // Same navigation as the JMX row, carrying the L-alert entry instead.
                lAlertRow.setOnClickListener(view -> {
                    fragment.hideActionSheet();
                    Bundle bundle = new Bundle();
                    bundle.putString("prefecture", null);
                    bundle.putString("city", null);
                    bundle.putString("category", lAlert.getCommons_category());
                    bundle.putParcelable("commons", lAlert);
                    bundle.putString("navigation_back_text", fragment.getString(R.string.navigation_back_button_label));

                    CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
                    commonsDetailFragment.setArguments(bundle);
                    ((BaseContainerFragment)fragment.getParentFragment()).pushFragment(commonsDetailFragment, true);
                });

                lAlertRow.setVisibility(View.VISIBLE);

                TextView commonsTitle = (TextView) commonsSectionTitle.findViewById(R.id.title);
                commonsTitle.setText(fragment.getString(R.string.commons_initial_title_label));

                commonsSectionTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    private void activateVisiblityForHazardRow(List<PlaceMapFragment.HazardInformation> hazardInformations) {
        hideIndicator();
        fragment.handler.post(() -> {
            if (!fragment.isAdded()) return;
            // Becomes true after the first configured row, so only the first hazard row shown gets
            // the hazard key label. With only sediment and inundation present, for example, the
            // sediment row is labelled and the inundation row's key is left as it is.
            boolean shouldHideTitle = false;

            for (PlaceMapFragment.HazardInformation hazardInformation : hazardInformations) {
                // The three landslide types share one section title, which any of them makes
                // visible. Inundation has its own title.
                if (hazardInformation.getType().equals("landslide_warning_steep_terrain")) {
                    configureHazardRow(hazardLandslideWarningSteepTerrainRow, hazardInformation, shouldHideTitle);

                    TextView hazardTitle = (TextView) hazardLandslideWarningSectionTitle.findViewById(R.id.title);
                    hazardTitle.setText(fragment.getString(R.string.map_hazard_landslide_warning_title));

                    hazardLandslideWarningSectionTitle.setVisibility(View.VISIBLE);

                    shouldHideTitle = true;
                }

                if (hazardInformation.getType().equals("landslide_warning_sediment")) {
                    configureHazardRow(hazardLandslideWarningSedimentRow, hazardInformation, shouldHideTitle);

                    TextView hazardTitle = (TextView) hazardLandslideWarningSectionTitle.findViewById(R.id.title);
                    hazardTitle.setText(fragment.getString(R.string.map_hazard_landslide_warning_title));

                    hazardLandslideWarningSectionTitle.setVisibility(View.VISIBLE);

                    shouldHideTitle = true;
                }

                if (hazardInformation.getType().equals("landslide_warning_landslide")) {
                    configureHazardRow(hazardLandslideWarningLandslideRow, hazardInformation, shouldHideTitle);

                    TextView hazardTitle = (TextView) hazardLandslideWarningSectionTitle.findViewById(R.id.title);
                    hazardTitle.setText(fragment.getString(R.string.map_hazard_landslide_warning_title));

                    hazardLandslideWarningSectionTitle.setVisibility(View.VISIBLE);

                    shouldHideTitle = true;
                }

                if (hazardInformation.getType().equals("inundation")) {
                    configureHazardRow(hazardInundationRow, hazardInformation, shouldHideTitle);

                    TextView hazardTitle = (TextView) hazardInundationSectionTitle.findViewById(R.id.title);
                    hazardTitle.setText(fragment.getString(R.string.map_hazard_inundation_title));

                    hazardInundationSectionTitle.setVisibility(View.VISIBLE);

                    shouldHideTitle = true;
                }
            }
        });
    }

    /**
     * Runs inside the posted block of `activateVisiblityForHazardRow`, so it touches views on the
     * handler's thread. The title text and color come from the HazardInformation built out of the
     * ranked feature.
     */
    private void configureHazardRow(LinearLayout hazardRow, PlaceMapFragment.HazardInformation hazardInformation, boolean shouldHideTitle) {
        TextView value = (TextView) hazardRow.findViewById(R.id.value);
        value.setText(hazardInformation.getTitle());

        View _view = hazardRow.findViewById(R.id.annotation_color);
        _view.setBackgroundColor(hazardInformation.getColor());

        // When `shouldHideTitle` is true, the key text is not written at all, so the row shows
        // whatever text its layout already holds.
        if (!shouldHideTitle) {
            TextView key = (TextView) hazardRow.findViewById(R.id.key);
            key.setText(fragment.getString(R.string.map_information_key_hazard));
        }

        ImageView indicator = (ImageView) hazardRow.findViewById(R.id.accessory_disclosure_indicator);
        indicator.setVisibility(View.GONE);

        hazardRow.setVisibility(View.VISIBLE);
    }

    /**
     * Reads flags that the fetch branches clear on the calling thread, and stops the indicator
     * only once all four are false. It can run several times after everything has finished, which
     * posts `stop()` more than once.
     */
    private void hideIndicator(){
        // Hide Indicator View if all fetching process is done.
        if(!isFetchingPlace && !isFetchingElevation && !isFetchingCommons && !isFetchingHazard){
            // `stop()` is posted to the handler because this check runs on the fetching thread,
            // not on the thread that owns the views.
            fragment.handler.post(() -> indicatorView.stop());
        }
    }
}
