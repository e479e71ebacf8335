/*
 * Wraps a Google Play services fused-location client so callers can start, stop and read one
 * cached fix. start() sets isRunning and connects the client. The onConnected callback then either
 * reports a cached fix younger than five minutes, or requests live updates, which a timer removes
 * 60 seconds later. Each delivered fix goes to the listener as an old/new pair and becomes
 * lastLocation, which the has/get methods read. stop() disconnects and clears isRunning, so the
 * same instance can be started again.
 */
package jp.minodex.core.sensor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.minodex.core.application.AppUtil;

public class CoreLocationGooleAPITracker implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private boolean isRunning;
    private Context context;

    private GoogleApiClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Most recent fix. It is null until onConnected finds a fresh cached fix or onLocationChanged
     * runs, and it is reset to null at each connection.
     */
    private Location lastLocation;
    private CoreLocationInterface.CoreLocationUpdateListener listener;
    /**
     * Wall-clock time in ms of the last fix from onLocationChanged; 0 until the first one arrives.
     */
    private long lastTime;

    public CoreLocationGooleAPITracker(Context context) {
        this.context = context;

        // These request settings are used only when onConnected falls through to live updates: 10
        // s normal interval and 16 ms fastest interval.
        locationRequest = LocationRequest.create();
        // 高精度を優先
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 取得頻度
        locationRequest.setInterval(10000);
        // 1 frame
        locationRequest.setFastestInterval(16);
        // Registers this object for both connection outcomes; nothing connects until start().
        locationClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void start() {
        if (!isRunning) {
            Log.e(AppUtil.getTag() + "(google)", "Location manager request location update !");
            isRunning = true;
            locationClient.connect();
        }
    }

    /**
     * The listener is set even when already running, so it replaces the receiver of later fixes.
     */
    public void start(CoreLocationInterface.CoreLocationUpdateListener update) {
        listener = update;
        this.start();
    }

    public void stop() {
        if (isRunning) {
            Log.e(AppUtil.getTag() + "(google)", "Location manager remove location update !");
            // isRunning is cleared here, so a later start() reconnects this instance.
            isRunning = false;
            locationClient.disconnect();
        }
    }

    public boolean hasLocation() {
        return (lastLocation == null) ? false : true;
    }

    public boolean hasPossiblyStaleLocation() {
        return (lastLocation == null) ? false : true;
    }

    public Location getLocation() {
        return (lastLocation == null) ? null : lastLocation;
    }

    public Location getPossiblyStaleLocation() {
        return (lastLocation == null) ? null : lastLocation;
    }

    /**
     * Runs after connect() succeeds. Age check example: a cached fix stamped 4 minutes ago passes
     * (240000 < 300000 ms) and is reported at once. A fix 6 minutes old, or no cached fix, leads
     * to live updates instead.
     */
    public void onConnected(Bundle bundle) {
        if (locationClient != null) {
            lastLocation = null;
            // 端末の各種登録情報からの
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
            long currentTime = System.currentTimeMillis();
            // Location クラスが保持している時刻は、1970/1/1 0:00からのミリ秒で返される
            if (currentLocation != null && currentTime - currentLocation.getTime() < 5 * 60 * 1000) {
                lastLocation = currentLocation;
                if (listener != null) {
                    // The cached fix is passed as both old and new location. lastTime is not
                    // changed on this path, so oldTime is the previous live fix's time, or 0.
                    listener.onUpdate(lastLocation, lastTime, lastLocation, currentTime);
                }
            } else if (locationClient.isConnected()) {
                // Requesting updates needs a connected client, hence the isConnected() check on
                // this branch.
                LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);

                // 60s 後に停止
                Executors.newScheduledThreadPool(1).schedule(new Runnable() {
                    @Override
                    public void run() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, CoreLocationGooleAPITracker.this);
                        Log.e(AppUtil.getTag() + "(google)", "removeLocationUpdates fired.");
                    }
                }, 60000, TimeUnit.MILLISECONDS);
            }
        }
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Called by the fused provider for each live fix while the update request is active.
     */
    public void onLocationChanged(Location location) {
        Log.e(AppUtil.getTag() + "(google)", "{ " + location.getLatitude() + ", " + location.getLongitude() + " }");
        // The previous fix is kept so the listener receives it as the old location with oldTime.
        Location previousLocation = lastLocation;
        long currentTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onUpdate(previousLocation, lastTime, location, currentTime);
        }
        lastLocation = location;
        lastTime = currentTime;
    }

}
