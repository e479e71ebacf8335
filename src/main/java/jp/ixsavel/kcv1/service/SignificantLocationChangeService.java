package jp.ixsavel.kcv1.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.BootCompletedReceiver;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.log.LogFileWriter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.ixsavel.kcv1.R;

public class SignificantLocationChangeService extends Service {

    public static final String ACTION = "SignificantLocationChangeServiceTest5";
    // 20分
    private int delay = 20 * 60 * 1000;
    private PendingIntent sender;

    private BootCompletedReceiver bootCompletedReceiver = new BootCompletedReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The boot receiver is called directly in this process with a built boot intent; no
        // broadcast is sent.
        if (AppConfig.getInstance().getHostname() == null) {
            // hostnameがnullなら初期化が済んでいないので、起動時の処理を再実行する
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_BOOT_COMPLETED);
            bootCompletedReceiver.onReceive(this, intent);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 常駐通知を表示してフォアグラウンドで動かす
        Intent notificationIntent = new Intent(this, SignificantLocationChangeService.class);

        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

        Bitmap mainIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_small_icon);

        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentIntent(pendingIntent);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(getString(R.string.app_name));

        builder.setContentText(getString(R.string.service_significant_location_change_notification_body));

        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setLargeIcon(mainIcon);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOngoing(true);

        Notification notification = builder.build();

        // A string resource id is reused as the notification id. startForeground rejects id 0,
        // which a resource id never is.
        startForeground(R.string.service_significant_location_change, notification);

        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SignificantLocationChangeServiceBinder();
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds go to onRebind instead of onBind.
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stops the alarm set by schedule(). This does nothing if schedule() never ran on this
        // instance.
        cancel();

        // メインActivity経由でServiceを再起動する
        LogFileWriter.getInstance().putString(AppUtil.getTag(), "will restart SignificantLocationChangeService");
        AppConfig.getInstance().getMainActivity().startSignificantLocationChangeService();
    }

    public void cancel() {
        if (sender != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
    }

    /**
     * Cancels first so repeated calls leave one alarm. ELAPSED_REALTIME_WAKEUP counts time spent
     * asleep and wakes the device; for example, a call at elapsed 5,000 ms first fires at
     * 1,205,000 ms.
     */
    public void schedule() {
        cancel();

        LogFileWriter.getInstance().putString(AppUtil.getTag(), "schedule SignificantLocationChangeReceiver");

        Intent intent = new Intent(getApplicationContext(), SignificantLocationChangeReceiver.class);
        // Same intent, request code 0 and no flags each time give a matching PendingIntent, which
        // lets cancel() reach an alarm set earlier.
        sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += delay;

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, delay, sender);
    }

    /**
     * Once the enrolling flag is set, every exit clears it: null token, null URL, HTTP success or
     * failure, and geocoding failure. The method returns before enrollment finishes because the
     * HTTP call runs on its own thread.
     */
    public static void enrollDeviceToken(final Location updateLocation) {

        // メインActivityとGCMのIntentが揃っている場合は何もしない
        if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().getGcmIntent() != null) {

            return;

        }

        if (AppConfig.getInstance().isEnrollingDeviceToken()) {
            LogFileWriter.getInstance().putString(AppUtil.getTag(), "Now trying to enroll device token from other thread.");
            return;
        } else {
            // 並行して登録処理が走らないよう、排他制御のフラグを立てる
            AppConfig.getInstance().setEnrollingDeviceToken(true);
        }

        LogFileWriter.getInstance().putString(AppUtil.getTag(), "has called with following Location.");
        LogFileWriter.getInstance().putLocation(AppUtil.getTag(), updateLocation);

        if (UserDefaults.getInstance().getDeviceToken() != null) {
            LogFileWriter.getInstance().putString(AppUtil.getTag(), "Device token is not null.");
        }

        if (UserDefaults.getInstance().getDeviceToken() == null) {
            // DeviceTokenを取得できていないので中断する
            LogFileWriter.getInstance().putString(AppUtil.getTag(), "Device token is null.");

            AppConfig.getInstance().setEnrollingDeviceToken(false);
            return;
        }

        ReverseGeocoder.getInstance().doReverseGeocode(updateLocation, true, new ReverseGeocoder.ReverseGeocoderCallback() {
            @Override
            public void reverseGeocodingSuccess(String prefecture, String city) {

                LogFileWriter.getInstance().putString(AppUtil.getTag(), "prefecture(" + prefecture + "), city (" + city + "), location is below");
                LogFileWriter.getInstance().putLocation(AppUtil.getTag(), updateLocation);

                LatLng latLng = new LatLng(updateLocation.getLatitude(), updateLocation.getLongitude());

                String URLString = JCCURLStringFactory.JCCURLStringForEnrollingDeviceToken(UserDefaults.getInstance().getDeviceToken(), latLng, prefecture, city);
                if (URLString == null) {
                    LogFileWriter.getInstance().putString(AppUtil.getTag(), "URLString is null.");

                    AppConfig.getInstance().setEnrollingDeviceToken(false);
                    return;
                }

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            LogFileWriter.getInstance().putString(AppUtil.getTag(), "Try enrolling -> " + URLString);

                            // The response is discarded; any exception counts as a failed
                            // enrollment and is only logged.
                            HttpClient.getString(URLString);

                            LogFileWriter.getInstance().putString(AppUtil.getTag(), "Done enrolling");

                            AppConfig.getInstance().setEnrollingDeviceToken(false);

                        } catch (Exception e) {

                            LogFileWriter.getInstance().putString(AppUtil.getTag(), "Error occured on enrolling -> " + e.getMessage() + URLString);
                            LogFileWriter.getInstance().putString(AppUtil.getTag(), "On following location");
                            LogFileWriter.getInstance().putLocation(AppUtil.getTag(), updateLocation);

                            AppConfig.getInstance().setEnrollingDeviceToken(false);
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void reverseGeocodingFailure(Exception e) {

                LogFileWriter.getInstance().putString(AppUtil.getTag(), "Error occured on reverse geocoding -> " + e.getMessage());
                LogFileWriter.getInstance().putLocation(AppUtil.getTag(), updateLocation);

                e.printStackTrace();
                // Clears the flag so a later location update can try again.
                AppConfig.getInstance().setEnrollingDeviceToken(false);
            }
        });
    }

    public class SignificantLocationChangeServiceBinder extends Binder {
        public SignificantLocationChangeService getService() {
            return SignificantLocationChangeService.this;
        }
    }
}
