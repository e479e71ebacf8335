package jp.ixsavel.kcv1.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.log.LogFileWriter;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.sensor.CoreLocationManager;

/**
 * 定期的な位置情報の送信
 * Target of the 20-minute alarm set by SignificantLocationChangeService.schedule(): takes the
 * current or last known location and enrolls the device token with it.
 */
public class SignificantLocationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFileWriter.getInstance().putString(AppUtil.getTag(), "SignificantLocationChangeReceiver has received.");

        // Settings are read through this context when the app has no activity.
        AppConfig.getInstance().setBroadcastRecieverContext(context.getApplicationContext());
        // The geocoder's handler belongs to the thread that first touches it, which is this one.
        ReverseGeocoder.getInstance();

        // The location trackers are dropped whenever the app stops them.
        CoreLocationManager locationManager = CoreLocationManager.getInstance();
        // prepare runs only after the trackers were dropped. It gets the application context
        // because that context outlives this short-lived receiver.
        if (!locationManager.isRunning) {
            locationManager.prepare(context.getApplicationContext());
        }

        // A current fix is preferred. The possibly stale one is the fallback when there is none.
        Location location = locationManager.getLocation();
        if (location == null) {
            location = locationManager.getPossiblyStaleLocation();
        }
        // Without any fix nothing is sent, and the next alarm tries again.
        if (location != null) {
            SignificantLocationChangeService.enrollDeviceToken(location);
        }
    }
}
