/*
 * Requests places around a location from the server, stores them in a local ActiveAndroid database
 * and hands the JSON to the owning HomeFragment or PlaceMapFragment. The fetch overloads fill in
 * defaults and all lead to the four-argument fetch, which builds the URL, shows the fragment's
 * indicator and runs the HTTP call on a new thread; fetch(GeographyItem) follows the item's href
 * instead. The response goes to fetchSuccess, which saves it on yet another thread and then either
 * retries with the server's suggested "nearby" radius when nothing was found or posts the JSON to
 * the fragment through handler. Most failure paths call setHasPlaces(true) on the fragment, call
 * fetchFailure and post hideIndicator.
 */
package jp.minodex.guide.net.fetcher;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.json.minodex.Additional;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;

public class PlaceFetcher extends Fetcher {
    /**
     * Null until the four-argument fetch first gets past its notification check;
     * fetch(GeographyItem) copies whatever value is here at call time.
     */
    private Location location;
    /**
     * Starts true, so a fetch(GeographyItem) made before any location fetch sends its response
     * down the exclude branches.
     */
    private boolean isExclude = true;
    private String filterString;

    public PlaceFetcher(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void fetch() {
        fetch(CoreLocationManager.getInstance().getLocation());
    }

    public void fetch(Location location0) {
        fetch(location0, UserDefaults.getInstance().getRadius(), true);
    }

    public void fetch(Location location0, boolean isExclude0) {
        fetch(location0, UserDefaults.getInstance().getRadius(), isExclude0);
    }

    public void fetch(Location location0, int radius, boolean isExclude0) {
        fetch(location0, radius, isExclude0, "6,9");
    }

    public void fetch(Location location0, boolean isExclude0, String filterString0) {
        fetch(location0, UserDefaults.getInstance().getRadius(), isExclude0, filterString0);
    }

    /**
     * Defaults reach this method from the shorter overloads: radius from UserDefaults, isExclude
     * true and filter "6,9".
     */
    public void fetch(Location location0, int radius, boolean isExclude0, String filterString0) {
        // While the main activity holds a GCM intent, this returns before storing any field or
        // showing the indicator, so the stored values keep those of the previous request.
        if (AppConfig.getInstance().getMainActivity() != null
                && AppConfig.getInstance().getMainActivity().getGcmIntent() != null) {
            return;
        }
        // These fields are stored for the public fetchSuccess(String) and for fetch(GeographyItem);
        // each request's own response is handled with the values it was sent with.
        location = location0;
        isExclude = isExclude0;
        filterString = filterString0;
        // Both coordinates must be strictly positive; for example 35.6, 139.7 passes, while 0 or
        // any negative value returns after the fields are stored but before the indicator appears.
        if (location.getLatitude() <= 0 || location.getLongitude() <= 0) {
            return;
        }
        presentIndicator();
        try {
            // Building the URL sits inside the try, so anything it throws reaches the outer catch
            // and gets the same failure handling as a null URL.
            final String URLString = URLStringFactory.URLStringForPlaces(location, radius, filterString, isExclude);
            if (URLString == null) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).setHasPlaces(true);
                }
                if (fragment instanceof PlaceMapFragment) {
                    ((PlaceMapFragment) fragment).setHasPlaces(true);
                }
                fetchFailure(new Exception("URLString is null."));
                handler.post(() -> hideIndicator());
            } else {
                Log.e(AppUtil.getTag(), URLString);
                // The HTTP call runs off the calling thread; the lambda captures the parameters,
                // not the fields, and any UI work after it goes back through handler.
                new Thread(() -> {
                    try {
                        String jsonString =  HttpClient.getString(URLString);
                        fetchSuccess(jsonString, location0, isExclude0, filterString0);
                    } catch (Exception exception) {
                        // Besides network errors, anything thrown inside fetchSuccess on this
                        // thread, such as a JSON parsing error, also ends up in this catch.
                        if (fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).setHasPlaces(true);
                        }
                        if (fragment instanceof PlaceMapFragment) {
                            ((PlaceMapFragment) fragment).setHasPlaces(true);
                        }
                        fetchFailure(exception);
                        handler.post(() -> hideIndicator());
                    }
                }).start();
            }
        } catch (Exception exception) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setHasPlaces(true);
            }
            if (fragment instanceof PlaceMapFragment) {
                ((PlaceMapFragment) fragment).setHasPlaces(true);
            }
            fetchFailure(exception);
            handler.post(() -> hideIndicator());
        }
    }

    public void fetch(GeographyItem item) {
        if (item.getHref() == null) {
            return;
        }
        // The stored filter is reset to the default, and the stored location and exclusion flag
        // are copied now so a later fetch overwriting the fields cannot change how this response
        // is handled.
        filterString = "6,9";
        final Location itemLocation = location;
        final boolean itemExclude = isExclude;
        presentIndicator();
        try {
            final String URLString = item.getHref();
            if (URLString == null) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).setHasPlaces(true);
                }
                if (fragment instanceof PlaceMapFragment) {
                    ((PlaceMapFragment) fragment).setHasPlaces(true);
                }
                fetchFailure(new Exception("URLString is null."));
                handler.post(() -> hideIndicator());
            } else {
                Log.e(AppUtil.getTag(), URLString);
                new Thread(() -> {
                    try {
                        String jsonString =  HttpClient.getString(URLString);
                        // Passing "6,9" makes the response take the same branches as the default
                        // filter; with itemExclude true the whole list goes to setPlaces.
                        fetchSuccess(jsonString, itemLocation, itemExclude, "6,9");
                    } catch (Exception exception) {
                        // Unlike the other failure paths, this catch leaves setHasPlaces
                        // untouched.
                        fetchFailure(exception);
                        handler.post(() -> hideIndicator());
                    }
                }).start();
            }
        } catch (Exception exception) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setHasPlaces(true);
            }
            if (fragment instanceof PlaceMapFragment) {
                ((PlaceMapFragment) fragment).setHasPlaces(true);
            }
            fetchFailure(exception);
            handler.post(() -> hideIndicator());
        }
    }

    @Override
    public void fetchSuccess(String jsonString) {
        // The stored fields reflect the most recent fetch call, which is not necessarily the
        // request that produced jsonString.
        fetchSuccess(jsonString, location, isExclude, filterString);
    }

    /**
     * Called on the request thread. Saving starts first on its own thread, so the database is
     * written even when the UI branch later returns early because the fragment is no longer added.
     */
    private void fetchSuccess(String jsonString, Location location, boolean isExclude, String filterString) {
        savePlaces(jsonString);
        Gson gson = new Gson();
        PlaceResponse placeResponse = gson.fromJson(jsonString, PlaceResponse.class);
        List<Place> places = placeResponse.getPlaces();
        if (places.size() <= 0) {
            // When the list is empty, the response's nearBy value decides between a retry at a
            // wider radius and giving up.
            Integer nearBy = Integer.valueOf(placeResponse.getNearBy());
            if (nearBy > 0) {
                Log.e(AppUtil.getTag(), "Search again using \"nearby\"("+ nearBy +").");
                // A retry happens when excluding, or when the filter lacks "9". For example,
                // isExclude false with "6" retries with radius nearBy, while isExclude false with
                // "6,9" shows the toast instead. Each retry repeats the whole fetch, including the
                // notification and coordinate checks.
                if (isExclude || !filterString.contains("9")) {
                    // Search again with the radius suggested by the response
                    handler.post(() -> fetch(location, nearBy, isExclude, filterString));
                } else {
                    handler.post(() -> {
                        // Indicators are hidden here directly, bypassing the elevation and label
                        // checks in hideIndicator.
                        if (fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).hideMapIndicator();
                            ((HomeFragment) fragment).toggleAED();
                        }
                        if (fragment instanceof PlaceMapFragment) {
                            ((PlaceMapFragment) fragment).hideIndicator();
                        }
                        // The long toast is attached to the main activity from AppConfig, not to
                        // the fragment.
                        Toast.makeText(AppConfig.getInstance().getMainActivity(), "現在、登録情報は見つかりませんでした。", Toast.LENGTH_LONG).show();
                    });
                }
            } else {
                // A nearBy of zero or less means the empty result is final; only the indicators
                // are cleared and no failure is reported.
                Log.e(AppUtil.getTag(), "Can't search again using \"nearby\"("+ nearBy +").");
                handler.post(() -> {
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).hideMapIndicator();
                    }
                    if (fragment instanceof PlaceMapFragment) {
                        ((PlaceMapFragment) fragment).hideIndicator();
                    }
                });
            }
        } else {
            handler.post(() -> {
                // hideIndicator runs before the isAdded check, so the indicator is handled even
                // when the fragment has been detached and the places are dropped.
                hideIndicator();
                if (!fragment.isAdded() || filterString == null || filterString.length() == 0) {
                    return;
                }
                // Worked cases: excluding with "6,9" calls only setPlaces; not excluding with
                // "6,9" calls both addYellowPlaces and addAEDPlaces; excluding with only "6" calls
                // nothing.
                if (fragment instanceof HomeFragment) {
                    if (!isExclude && filterString.contains("6")) {
                        ((HomeFragment) fragment).addYellowPlaces(jsonString);
                    }
                    if (!isExclude && filterString.contains("9")) {
                        ((HomeFragment) fragment).addAEDPlaces(jsonString);
                    }
                    if (isExclude && filterString.contains("6") && filterString.contains("9")) {
                        ((HomeFragment) fragment).setPlaces(jsonString);
                    }
                }
                if (fragment instanceof PlaceMapFragment) {
                    if (!isExclude && filterString.contains("6")) {
                        ((PlaceMapFragment) fragment).addYellowPlaces(jsonString);
                    }
                    if (!isExclude && filterString.contains("9")) {
                        ((PlaceMapFragment) fragment).addAEDPlaces(jsonString);
                    }
                    if (isExclude && filterString.contains("6") && filterString.contains("9")) {
                        ((PlaceMapFragment) fragment).setPlaces(jsonString);
                    }
                }
            });
        }
    }

    private void savePlaces(String jsonString) {
        if (jsonString == null) {
            return;
        }
        // A single transaction wraps every place and additional row, so a failure partway through
        // discards the whole batch.
        new Thread(() -> {
            ActiveAndroid.beginTransaction();
            try {
                Gson gson = new Gson();
                PlaceResponse placeResponse = gson.fromJson(jsonString, PlaceResponse.class);
                for (Place place: placeResponse.getPlaces()) {
                    // An existing row counts as the same place when latitude, longitude, title and
                    // annotationImage all match; the first such row is updated and otherwise a new
                    // row is created.
                    List<jp.minodex.guide.db.Place> placeQueries = new Select()
                            .from(jp.minodex.guide.db.Place.class)
                            .where("latitude = ? and longitude = ? and title = ? and annotationImage = ?",
                                    place.getLatitude(), place.getLongitude(), place.getTitle(), place.getAnnotationImage())
                            .limit(1)
                            .execute();
                    jp.minodex.guide.db.Place placeRecord;
                    if (placeQueries.size() == 0) {
                        placeRecord = new jp.minodex.guide.db.Place();
                    } else {
                        placeRecord = placeQueries.get(0);
                    }
                    // Every listed column is overwritten from the response, so a matched row also
                    // takes the server's identifier and href.
                    placeRecord.identifier = place.getId();
                    placeRecord.latitude = place.getLatitude();
                    placeRecord.longitude = place.getLongitude();
                    placeRecord.altitude = place.getAltitude();
                    placeRecord.title = place.getTitle();
                    placeRecord.zipCode = place.getZipCode();
                    placeRecord.address = place.getAddress();
                    placeRecord.tel = place.getTel();
                    placeRecord.facility = place.getFacility();
                    placeRecord.facilityType = place.getFacilityType();
                    placeRecord.href = place.getHref();
                    placeRecord.storm_level = place.getStorm_level();
                    placeRecord.strom_level = place.getStrom_level();
                    placeRecord.tsunami_level = place.getTsunami_level();
                    placeRecord.annotationId = place.getAnnotationId();
                    placeRecord.annotationImage = place.getAnnotationImage();
                    placeRecord.equipment = place.getEquipment();
                    // The place is saved before its additionals so that their place reference
                    // points to a stored row.
                    placeRecord.save();
                    if (place.getAdditional() != null && place.getAdditional().size() > 0) {
                        for (Additional additional : place.getAdditional()) {
                            // Additionals are matched on title and description only, so an
                            // identical pair already linked to another place is relinked to this
                            // place.
                            List<jp.minodex.guide.db.Additional> additionalQueries = new Select()
                                    .from(jp.minodex.guide.db.Additional.class)
                                    .where("title = ? and description = ?",
                                            additional.getTitle(), additional.getDescription())
                                    .limit(1)
                                    .execute();
                            jp.minodex.guide.db.Additional additionalRecord;
                            if (additionalQueries.size() == 0) {
                                additionalRecord = new jp.minodex.guide.db.Additional();
                            } else {
                                additionalRecord = additionalQueries.get(0);
                            }
                            additionalRecord.title = additional.getTitle();
                            additionalRecord.description = additional.getDescription();
                            additionalRecord.place = placeRecord;
                            additionalRecord.save();
                        }
                    }
                }
                // Reached only if every place is written without an exception; endTransaction in
                // finally then commits, and otherwise it rolls the batch back.
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception exception) {
                Log.e(AppUtil.getTag(), "Exception occured." ,exception);
            } finally {
                ActiveAndroid.endTransaction();
            }
        }).start();
    }

    @Override
    public void presentIndicator() {
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).presentMapIndicator();
        }
        if (fragment instanceof PlaceMapFragment) {
            ((PlaceMapFragment) fragment).presentIndicator();
        }
    }

    @Override
    public void hideIndicator() {
        if (fragment instanceof HomeFragment) {
            // On HomeFragment the indicator stays up while elevation or label is still missing,
            // but only when a hostname is configured; PlaceMapFragment waits for both regardless
            // of hostname.
            if ((!((HomeFragment) fragment).hasElevation() || !((HomeFragment) fragment).hasLabel()) && AppConfig.getInstance().getHostname() != null) {
                return;
            }
            ((HomeFragment) fragment).hideMapIndicator();
        }
        if (fragment instanceof PlaceMapFragment) {
            if (!((PlaceMapFragment) fragment).hasElevation() || !((PlaceMapFragment) fragment).hasLabel()) {
                return;
            }
            ((PlaceMapFragment) fragment).hideIndicator();
        }
    }
}
