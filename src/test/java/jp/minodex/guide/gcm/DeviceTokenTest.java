package jp.minodex.guide.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import standin.StandIn;

/**
 * The first start registers with GCM, stores the token encrypted and enrolls it where the device
 * is; a later start enrolls the stored token again at the device's new place.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {

    /**
     * Ten minutes in milliseconds.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000;

    @Test
    public void firstStartRegistersAndEnrollsTheTokenAndALaterStartEnrollsItWhereTheDeviceIsNow() throws Exception {
        Launcher.newProcess();
        // The registration (a round trip through Play services to the push service) answers after
        // the host probe, as on a device: the background task waits until the boot is over.
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, then started on threads once start
        // returns, so registration answers after boot.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity activity = Launcher.start(TEN_MINUTES);
        for (Runnable task : background) {
            new Thread(task).start();
        }
        Launcher.waitFor(1500);

        String token = UserDefaults.getInstance().getDeviceToken();
        assertNotNull(token);
        // The stored preference differs from the token because the token is kept encrypted.
        assertNotEquals(token, PreferenceManager.getDefaultSharedPreferences(activity).getString("UserDefaultsKeyForDeviceToken", null));
        // Only the last enrollment is compared, since earlier ones may already be logged.
        Map<String, String> enrolled = last(StandIn.tokens());
        assertEquals(token, enrolled.get("device_token"));
        assertEquals("東京都", enrolled.get("prefecture"));

        Launcher.controller.pause().stop();
        // The location is given while stopped, so the restart finds the device in Sendai at
        // 38.2682,140.8694.
        Launcher.giveLocation(38.2682, 140.8694, TEN_MINUTES);
        Launcher.controller.restart().resume();
        Launcher.waitFor(2500);

        // The token is unchanged, so a later start enrolls the stored token without registering
        // again.
        assertEquals(token, UserDefaults.getInstance().getDeviceToken());
        enrolled = last(StandIn.tokens());
        assertEquals(token, enrolled.get("device_token"));
        assertEquals("宮城県", enrolled.get("prefecture"));
        assertEquals("仙台市青葉区", enrolled.get("city"));
    }

    private static Map<String, String> last(List<Map<String, String>> list) {
        return list.get(list.size() - 1);
    }
}
