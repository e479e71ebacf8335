/*
 * Turns a Location into prefecture and city names by fetching a JSON reply through HttpClient on a
 * worker thread and parsing it with Gson. Callers queue a callback and start a lookup; the outcome
 * is posted through a Handler, where every queued callback receives the same result and the queue
 * is then emptied, so callbacks added while a lookup is running are answered by that lookup. A
 * successful result can be cached together with its location, and the cache answers instead of the
 * network only when the reachability check says no and both names are present.
 */
package jp.minodex.core.net;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.minodex.ReverseGeocodeResponse;
import jp.minodex.core.sensor.CoreLocationManager;

public class ReverseGeocoder {
    /**
     * Created when the class is first loaded, so the Handler binds to that thread's Looper and all
     * results are delivered there.
     */
    private static ReverseGeocoder ourInstance = new ReverseGeocoder();

    public static ReverseGeocoder getInstance() {
        return ourInstance;
    }

    private Location thresholdLocation;
    private String cachedPrefecture;
    private String cachedCity;
    /**
     * Pending callbacks; each success or failure dispatch answers all of them at once and then
     * clears the list.
     */
    private List<ReverseGeocoderCallback> callbacks;
    private Handler mHandler;

    public ReverseGeocoder() {
        callbacks = new ArrayList<ReverseGeocoderCallback>();
        mHandler = new Handler();
    }

    /**
     * With no threshold location, the next no-argument lookup always goes to the network.
     */
    public void clearCachedResult() {
        this.thresholdLocation = null;
        this.cachedPrefecture = null;
        this.cachedCity = null;
    }

    /**
     * Returning false when there is no current location is what lets the cached names answer while
     * the position is unknown.
     */
    private boolean canReverseGeocoding() {
        // Unknown location.
        if (!CoreLocationManager.getInstance().hasLocation()) {
            Log.e(AppUtil.getTag(), "No current location(default using). Return false.");
            return false;
        }

        // No threshold location.
        if (thresholdLocation == null) {
            Log.e(AppUtil.getTag(), "No threshold location. Return true.");
            return true;
        }

        Location nowLocation = CoreLocationManager.getInstance().getLocation();
        return canReverseGeocoding(nowLocation);
    }

    public boolean canReverseGeocoding(Location location) {
        return true;
    }

    /**
     * Both methods are called on the Handler's thread, never on the worker thread that made the
     * request.
     */
    public interface ReverseGeocoderCallback {
        void reverseGeocodingSuccess(String prefecture, String city);
        void reverseGeocodingFailure(Exception e);
    }

    /**
     * The callback is added before the lookup starts; adding the same callback twice makes it fire
     * twice for one result.
     */
    public void doReverseGeocode(ReverseGeocoderCallback callback) {
        callbacks.add(callback);
        this.doReverseGeocode();
    }

    private void doReverseGeocode() {
        // No observer.
        if (callbacks.size() < 1) {
            Log.e(AppUtil.getTag(), "No callback.");
            return;
        }

        Location location = CoreLocationManager.getInstance().getLocation();
        // When the cache answers, the threshold is reset to the current location while the cached
        // names stay the same.
        if (!canReverseGeocoding() && cachedPrefecture != null && cachedCity != null) {
            didSuccess(location, cachedPrefecture, cachedCity, true);
            return;
        }

        doReverseGeocode(location, true);
    }


    /**
     * Passing false answers the callbacks without replacing the cached location and names, for
     * one-off lookups.
     */
    public void doReverseGeocode(Location location, boolean willOverwriteThreshold, ReverseGeocoderCallback callback) {
        callbacks.add(callback);
        this.doReverseGeocode(location, willOverwriteThreshold);
    }

    private void doReverseGeocode(final Location location, final boolean willOverwriteThreshold) {
        // No observer.
        if (callbacks.size() < 1) {
            Log.e(AppUtil.getTag(), "No callback.");
            return;
        }

        if (!canReverseGeocoding(location) && cachedPrefecture != null && cachedCity != null) {
            didSuccess(location, cachedPrefecture, cachedCity, willOverwriteThreshold);
            return;
        }

        final String URLString = URLStringFactory.URLStringForReverseGeocoding(location);
        // A null URL fails at once, without starting a thread.
        if (URLString == null) {
            didFail(new Exception("URLString is null."));
            return;
        }

        // Each call starts its own thread; if two lookups overlap, the first to finish answers and
        // clears every queued callback, so the second finds an empty list and notifies nobody,
        // though a success still updates the cache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseString = HttpClient.getString(URLString);
                    // Gson returns null for an empty body, which is reported as an invalid
                    // response; malformed JSON throws and ends in didFail through the catch.
                    ReverseGeocodeResponse response = new Gson().fromJson(responseString, ReverseGeocodeResponse.class);
                    if (response == null) {
                        didFail(new Exception("Invalid reverse geocode response."));
                    } else {
                        didSuccess(location, response.getPrefecture(), response.getCity(), willOverwriteThreshold);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    didFail(e);
                }
            }
        }).start();
    }

    /**
     * The cache fields are written on the calling thread, while the callbacks run later on the
     * Handler's thread; a null name stored here keeps the cache from being used next time.
     */
    private void didSuccess(final Location location, final String prefecture, final String city, boolean willOverwriteThreshold) {
        if (willOverwriteThreshold) {
            this.thresholdLocation = location;
            this.cachedPrefecture = prefecture;
            this.cachedCity = city;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ReverseGeocoderCallback callback : callbacks) {
                    callback.reverseGeocodingSuccess(prefecture, city);
                }
                callbacks.clear();
            }
        });
    }

    /**
     * Failures leave the cache untouched, so an earlier result can still answer later lookups.
     */
    private void didFail(final Exception e) {
        // no observer.
        if (callbacks.size() < 1) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ReverseGeocoderCallback callback : callbacks) {
                    callback.reverseGeocodingFailure(e);
                }
                callbacks.clear();
            }
        });
    }
}
