/*
 * Sends ACTION_BOOT_COMPLETED twice with no activity started: first with location monitoring saved
 * as off, then as on. Before each boot, leaveSettings writes the settings and starts a fresh
 * process. Both boots must set the hostname, but only the second may leave
 * SignificantLocationChangeService among the running services, which serviceRunning looks up
 * through ActivityManager. The last part fires the service's alarm by moving the looper twenty
 * minutes ahead and expects StandIn's latest enrolment to carry the token saved before the boot.
 */
package jp.minodex.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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
import jp.ixsavel.kcv1.service.SignificantLocationChangeService;
import standin.StandIn;

/**
 * After the device boots, with no activity, the receiver finds the host and starts the background
 * service when monitoring is on; the service's alarm then enrolls the stored token.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void bootFindsTheHostAndStartsTheServiceOnlyWhenMonitoringIsOn() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setAutoSchedule(true);
        leaveSettings(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With monitoring off there is nothing to poll for, so a fixed wait lets the host lookup
        // finish before the hostname and the service are checked.
        Launcher.waitFor(1500);
        assertEquals("api.kcv1.example", AppConfig.getInstance().getHostname());
        assertFalse(serviceRunning(app));

        leaveSettings(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The loop polls in 100 ms steps for up to 3000 ms and stops as soon as the service shows
        // as running, because it does not start at once.
        for (int waited = 0; waited < 3000 && !serviceRunning(app); waited += 100) {
            Launcher.waitFor(100);
        }
        assertEquals("api.kcv1.example", AppConfig.getInstance().getHostname());
        assertTrue(serviceRunning(app));

        Launcher.giveLocation(35.6812, 139.7671, 10 * 60 * 1000);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        Launcher.waitFor(1500);
        List<Map<String, String>> tokens = StandIn.tokens();
        Map<String, String> enrolled = tokens.get(tokens.size() - 1);
        assertEquals("token-from-an-earlier-start", enrolled.get("device_token"));
        // 35.6812, 139.7671 is expected to resolve to 千代田区, which shows the enrolment used the
        // location given just before the alarm.
        assertEquals("千代田区", enrolled.get("city"));
    }

    /** The settings an earlier run of the app left, then a new process. */
    private static void leaveSettings(Context context, boolean monitoring) throws Exception {
        Launcher.newProcess();
        // The application is set as AppConfig's receiver context before the UserDefaults writes,
        // which here run with no activity.
        AppConfig.getInstance().setBroadcastRecieverContext(context);
        UserDefaults.getInstance().setDeviceToken("token-from-an-earlier-start");
        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(monitoring);
        // The second newProcess drops the in-memory state these writes left, so the boot sees only
        // what was stored.
        Launcher.newProcess();
    }

    private static boolean serviceRunning(Context context) {
        // Integer.MAX_VALUE asks for every running service, so the match cannot be missed because
        // of a list limit.
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(SignificantLocationChangeService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
