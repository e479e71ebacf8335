/*
 * Sends MainActivity to the background with Launcher's activity controller and follows the
 * location service left running. It checks that the service has one ongoing notification and one
 * repeating wake-up alarm, fires that alarm by moving the main looper twenty minutes ahead, and
 * reads the last enrolment StandIn recorded. It then brings the activity back, turns monitoring
 * off through the settings screen reached from tab 3, and expects both the service and its alarm
 * to be gone.
 */
package jp.ixsavel.kcv1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;
import jp.minodex.core.application.UserDefaults;
import standin.StandIn;

/**
 * When the app goes to the background the service runs in the foreground with its notification,
 * and its 20-minute alarm enrolls the device token where the device is; the settings stop it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignificantLocationChangeServiceTest {

    @Test
    public void inTheBackgroundItEnrollsTheTokenEveryTwentyMinutesUntilTheSettingsStopIt() throws Exception {
        Launcher.newProcess();
        MainActivity activity = Launcher.start();
        // Auto-scheduling must be on before the service sets its alarm, so that moving the
        // looper's clock forward actually fires it.
        ShadowAlarmManager.setAutoSchedule(true);
        Context app = RuntimeEnvironment.getApplication();
        // The token is read before going to the background, so it can be compared with the one the
        // alarm sends.
        String token = UserDefaults.getInstance().getDeviceToken();

        // pause().stop() takes the activity through onPause and onStop, which hands over to the
        // service; the wait gives the service time to start.
        Launcher.controller.pause().stop();
        Launcher.waitFor(500);

        assertTrue(activity.isSignificantLocationChangeServiceRunning());
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.service_significant_location_change_notification_body),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = Shadows.shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).type);
        // 20 * 60 * 1000 = 1,200,000 ms, the twenty-minute repeat interval.
        assertEquals(20 * 60 * 1000, scheduled.get(0).interval);

        // The device's last fix, in Sendai, is ten minutes old when the alarm goes off.
        Launcher.giveLocation(38.2682, 140.8694, 10 * 60 * 1000);
        // Moving twenty minutes ahead reaches the alarm's first firing; the wait after it lets the
        // enrolment request finish before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        Launcher.waitFor(2000);
        // Only the last recorded enrolment is checked, so entries made earlier in the run do not
        // affect the result.
        Map<String, String> enrolled = StandIn.tokens().get(StandIn.tokens().size() - 1);
        assertEquals(token, enrolled.get("device_token"));
        assertEquals("宮城県", enrolled.get("prefecture"));
        assertEquals("仙台市青葉区", enrolled.get("city"));
        // The latitude is parsed and compared within 1e-4, so the way the sent string is
        // formatted, such as trailing zeros, cannot fail the check.
        assertEquals(38.2682, Double.parseDouble(enrolled.get("lat")), 1e-4);

        Launcher.controller.restart().resume();
        Launcher.waitFor(3000);
        Launcher.command(activity, "tap tab_3");
        // The right button on tab 3 opens the settings; the click on the monitoring row's toggle
        // and then change_button apply the change that should stop the service and cancel its
        // alarm.
        Launcher.command(activity, "tap right_button");
        View row = activity.findViewById(R.id.pref_use_significant_location_change_monitoring);
        row.findViewById(R.id.toggle).performClick();
        Launcher.command(activity, "tap change_button");

        assertFalse(activity.isSignificantLocationChangeServiceRunning());
        assertTrue(Shadows.shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
