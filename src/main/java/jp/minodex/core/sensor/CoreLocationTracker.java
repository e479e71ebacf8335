/*
 * Wraps one Android LocationManager provider (GPS, network or passive) chosen at construction.
 * start() registers this object for updates at most every 100 ms or 0.1 m and clears the cached
 * fix. Each onLocationChanged passes the previous and new fix to the listener and then caches the
 * new one. stop() unregisters and drops the listener. The stale-location methods fall back to the
 * system's last known fix for the provider when no fix has arrived since start().
 */
package jp.minodex.core.sensor;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import jp.minodex.core.application.AppUtil;

// パーミッション
// android.permission.ACCESS_FINE_LOCATION
public class CoreLocationTracker implements LocationListener, GpsStatus.Listener, CoreLocationInterface {
    private static final long MIN_UPDATE_TIME = 100;   // 0.1s
    private static final float MIN_UPDATE_DISTANCE = 0.1f;
    public enum ProviderType {
        NETWORK, PASSIVE, GPS
    }
    private boolean isRunning;
    private Location lastLocation;
    private LocationManager locationManager;
    private String provider;
    private CoreLocationUpdateListener listener;
    private long lastTime;

    /**
     * Any type other than NETWORK or PASSIVE maps to the GPS provider.
     */
    public CoreLocationTracker(Context context, ProviderType inProviderType) {
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if (inProviderType == ProviderType.NETWORK) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (inProviderType == ProviderType.PASSIVE) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = LocationManager.GPS_PROVIDER;
        }
    }

    public void start() {
        if (!isRunning) {
            Log.e(AppUtil.getTag() + "(" + provider + ")", "Location manager request location update !");
            isRunning = true;
            // This compares against the same constant the constructor stored, so the GPS status
            // listener is added only for GPS trackers.
            if (provider == LocationManager.GPS_PROVIDER) {
                // TODO: Api change
                locationManager.addGpsStatusListener(this);
            }
            // Updates are delivered on the Looper of the calling thread, so start() must be called
            // from a thread that has one, such as the main thread.
            locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this);
            // Reset after registering, so the first fix after each start reports a null old
            // location and an old time of 0.
            lastLocation = null;
            lastTime = 0;
        }
    }

    public void start(CoreLocationUpdateListener update) {
        listener = update;
        start();
    }

    public void stop() {
        if (isRunning) {
            Log.e(AppUtil.getTag() + "(" + provider + ")", "Location manager remove location update !");
            if (provider == LocationManager.GPS_PROVIDER) {
                // TODO: Api change
                locationManager.removeGpsStatusListener(this);
            }
            locationManager.removeUpdates(this);
            isRunning = false;
            // Because the listener is dropped, a later start() without an argument delivers fixes
            // to no one.
            listener = null;
        }
    }

    public boolean hasLocation() {
        return (lastLocation == null) ? false : true;
    }

    public boolean hasPossiblyStaleLocation() {
        // True when a fix has arrived since start() or the system holds a last known fix for this
        // provider.
        return (lastLocation == null && locationManager.getLastKnownLocation(provider) == null) ? false : true;
    }

    public Location getLocation() {
        return (lastLocation == null) ? null : lastLocation;
    }

    public Location getPossiblyStaleLocation() {
        return (lastLocation != null) ? lastLocation : locationManager.getLastKnownLocation(provider);
    }

    public void onLocationChanged(Location location) {
        Log.e(AppUtil.getTag() + "(" + provider + ")", "{ " + location.getLatitude() + ", " + location.getLongitude() + " }");
        long currentTime = System.currentTimeMillis();
        if (listener != null) {
            // The old pair is this tracker's previous fix and time, which are null and 0 for the
            // first fix.
            listener.onUpdate(lastLocation, lastTime, location, currentTime);
        }
        lastLocation = location;
        lastTime = currentTime;
    }

    public void onProviderDisabled(String inProvider) {
        Log.e(AppUtil.getTag() + "(" + provider + ")", "{ " + inProvider + " }");
    }
    public void onProviderEnabled(String inProvider) {
        Log.e(AppUtil.getTag() + "(" + provider + ")", "{ " + inProvider + " }");
    }
    public void onStatusChanged(String inProvider, int status, Bundle extras) {
        Log.e(AppUtil.getTag() + "(" + provider + ")", "{ " + inProvider + ", " + status + " }");
    }
    public void onGpsStatusChanged(int event) {
    }
}
