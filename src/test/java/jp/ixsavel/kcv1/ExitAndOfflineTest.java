/*
 * Drives MainActivity through Launcher commands under Robolectric. One test checks that back on a
 * root tab asks before finishing: answering no keeps the activity, and answering yes finishes it
 * and leaves the location service running. The other cuts the network, then checks the offline
 * banner, the cleared host name and the offline text on three tabs. It then restores the network
 * and checks that the host is requested and set again.
 */
package jp.ixsavel.kcv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixsavel.kcv1.service.SignificantLocationChangeService;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.UserDefaults;
import standin.StandIn;

/** Leaving the app with back, and losing and regaining the network, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndOfflineTest {

    /**
     * Turns StandIn answering back on after every test, so a setting changed in one test does not
     * carry into the next.
     */
    @After
    public void answerAgain() {
        StandIn.setAnswering(true);
    }

    /**
     * Reads the running-service list that the HostShadows ActivityManager shadow keeps as services
     * are created and destroyed.
     */
    private static boolean serviceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(SignificantLocationChangeService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backOnARootScreenAsksBeforeFinishing() throws Exception {
        MainActivity activity = Launcher.start();
        // Enabled just before leaving the app, so the service checked at the end must come from
        // the finish path.
        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(true);
        Launcher.command(activity, "back"); // the notice shown at start
        Launcher.command(activity, "tap tab_2");

        // Back on tab_2, a root screen, opens the finish dialog; answering no must keep the
        // activity and start no service.
        Launcher.command(activity, "back");
        Launcher.command(activity, "tap " + activity.getString(R.string.app_finish_no));
        assertFalse(activity.isFinishing());
        assertFalse(serviceRunning(activity));

        // A second back must show the same dialog again before the yes answer.
        Launcher.command(activity, "back");
        Launcher.find(activity.getString(R.string.app_finish_dialog_body));
        Launcher.command(activity, "tap " + activity.getString(R.string.app_finish_yes));
        assertTrue(activity.isFinishing());
        assertTrue(serviceRunning(activity));
    }

    @Test
    public void offlineShowsTheBannerAndTheRootPanelsAndOnlineFindsTheHostAgain() throws Exception {
        MainActivity activity = Launcher.start();
        String offline = activity.getString(R.string.app_offline);
        Launcher.command(activity, "back"); // the notice shown at start

        // Once the network is off, the banner shows, the host name is cleared and each of the
        // three tabs must show the offline text.
        Launcher.command(activity, "network off");
        TextView banner = (TextView) activity.findViewById(R.id.network_status_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(offline, banner.getText().toString());
        assertNull(AppConfig.getInstance().getHostname());
        for (String tab : new String[] {"tab_2", "tab_4", "tab_5"}) {
            Launcher.command(activity, "tap " + tab);
            // The tab name is the assert message, so a failure names the tab that lacked the text.
            assertTrue(tab, Launcher.screen().contains("    TextView \"" + offline + "\""));
        }

        // Reset before reconnecting, so requests() below holds only what follows the network's
        // return.
        StandIn.reset();
        Launcher.command(activity, "network on");
        // Gives the reconnect time to request the host before the checks below.
        Launcher.command(activity, "wait 2000");
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(StandIn.requests().contains("GET https://api.kcv1.example/"));
        assertEquals("api.kcv1.example", AppConfig.getInstance().getHostname());
        assertFalse(Launcher.screen().contains("    TextView \"" + offline + "\""));
    }
}
