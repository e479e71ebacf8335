package jp.ixsavel.kcv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.UserDefaults;
import standin.StandIn;

/**
 * What MainActivity's receivers do while it is in front: the app's update restarts the background
 * service; losing the network shows the offline banner and the tab's offline panel, and getting it
 * back hides them and finds the host again; the screen going off hands over to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityReceiversTest {

    /**
     * Puts StandIn back to answering after each test, so a test that silenced it does not leave
     * the next one with no host.
     */
    @After
    public void answerAgain() {
        StandIn.setAnswering(true);
    }

    @Test
    public void updateConnectivityAndScreenOffReceivers() throws Exception {
        Launcher.newProcess();
        MainActivity activity = Launcher.start();
        Application app = RuntimeEnvironment.getApplication();

        // The data URI carries this app's own package name, as the system's update broadcast does.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        Launcher.waitFor(300);
        assertTrue(activity.isSignificantLocationChangeServiceRunning());

        // The offline panel is checked on tab_2's screen, so that tab is shown before the network
        // goes.
        Launcher.command(activity, "tap tab_2");
        TextView banner = (TextView) activity.findViewById(R.id.network_status_view);
        String offline = activity.getString(R.string.app_offline);

        Launcher.command(activity, "network off");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(offline, banner.getText().toString());
        // Losing the network clears the host name; it has to be found again when the network
        // returns.
        assertNull(AppConfig.getInstance().getHostname());
        // The shown tab's screen (tab_2's root) has its offline panel too.
        assertTrue(Launcher.screen().contains("TextView \"" + offline + "\""));

        Launcher.command(activity, "network on");
        // Finding the host again takes longer than the other steps, hence the longer wait.
        Launcher.waitFor(1500);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("api.kcv1.example", AppConfig.getInstance().getHostname());
        assertFalse(Launcher.screen().contains(offline));

        // Monitoring off and on again in the settings, which stop the service on the way.
        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(false);
        // With the service stopped and monitoring back on, only the screen-off receiver can start
        // it again, which the last check relies on.
        activity.stopService();
        Launcher.waitFor(300);
        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(true);
        assertFalse(activity.isSignificantLocationChangeServiceRunning());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Launcher.waitFor(300);
        // Screen off shows the boot view and finishes the activity, leaving the service running on
        // its own.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boot_view).getVisibility());
        assertTrue(activity.isFinishing());
        assertTrue(activity.isSignificantLocationChangeServiceRunning());
    }
}
