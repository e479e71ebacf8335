/*
 * Opens Preferences from the Home tab and checks that its rows change stored settings and that
 * later screens use them: search radius, result limit and travel mode in later requests, the
 * background location toggle with its confirmation, clearing the tile cache, the safety modal and
 * the shelter data page. openPreferences dismisses the notice shown at start, so it is called
 * right after Launcher.start. requested scans every request StandIn has recorded since its last
 * reset, so a test resets it just before the step it checks. Settings are written through
 * UserDefaults before opening, so each picker starts from a known value.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.service.SignificantLocationChangeService;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.application.StorageUtil;
import jp.minodex.core.map.TileImageStorage;
import standin.StandIn;

/** Preferences (the Home tab's right button), from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentTest {

    private static void openPreferences(MainActivity activity) throws Exception {
        Launcher.command(activity, "back"); // the notice shown at start
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap right_button");
    }

    /**
     * A substring match, so a request passes when any part of it matches, e.g. "&mode=driving&"
     * inside a route URL.
     */
    private static boolean requested(String part) {
        for (String request : StandIn.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String cacheHeader() {
        return ((TextView) Launcher.find("地図キャッシュ")).getText().toString();
    }

    /** One row of the wheel picker (a third of its height), plus the touch slop the first move uses. */
    private static int oneRowUp() {
        // Negative, so the drag goes up by one row plus 10 pixels, moving the wheel to the next
        // value: 1km to 2km, and 25 to 50.
        return -(Launcher.find("picker").getHeight() / 3 + 10);
    }

    @Test
    public void radiusLimitAndTravelModeAreSavedAndUsedByTheNextFetches() throws Exception {
        MainActivity activity = Launcher.start();
        UserDefaults.getInstance().setRadius(1);
        UserDefaults.getInstance().setLimit(25);
        UserDefaults.getInstance().setTravelMode("walking");
        openPreferences(activity);

        // Tapping the shown value opens its picker sheet; close_button keeps the value the wheel
        // rests on.
        Launcher.command(activity, "tap 1km");
        Launcher.command(activity, "drag picker " + oneRowUp());
        Launcher.command(activity, "tap close_button");
        Launcher.command(activity, "tap 25件");
        // The sheet opens at the saved value.
        assertEquals("25", ((TextView) Launcher.find("np__numberpicker_input")).getText().toString());
        Launcher.command(activity, "drag picker " + oneRowUp());
        Launcher.command(activity, "tap close_button");
        Launcher.command(activity, "tap 車");
        // The rows now show the picked values, found by their new text.
        assertEquals("2km", ((TextView) Launcher.find("2km")).getText().toString());
        assertEquals("50件", ((TextView) Launcher.find("50件")).getText().toString());

        StandIn.reset();
        Launcher.command(activity, "tap tab_4");
        Launcher.command(activity, "tap 東京都");
        Launcher.command(activity, "tap 千代田区");
        // The region list already asks for 50 results per page.
        assertTrue(requested("/local/index/13/13101/limit/50/page/1"));
        Launcher.command(activity, "tap 日比谷公園");
        Launcher.command(activity, "pin 日比谷公園");
        Launcher.command(activity, "tap button_left");
        Launcher.command(activity, "tap route_button");
        Launcher.command(activity, "wait 1000");
        // The route request carries the travel mode chosen with 車.
        assertTrue(requested("&mode=driving&"));

        Launcher.command(activity, "back");
        Launcher.command(activity, "tap map_button_information");
        Launcher.command(activity, "wait 1500");
        // The information sheet's search uses the new radius and limit.
        assertTrue(requested("/rad/2/limit/50/"));
        assertTrue(Launcher.screen().contains("半径2km"));
    }

    private static boolean serviceRunning() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the location service is found
        // wherever it sits in the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(SignificantLocationChangeService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backgroundLocationOffAsksFirstThenStopsTheServiceOrStaysOn() throws Exception {
        MainActivity activity = Launcher.start();
        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(true);
        // Leaving the app and coming back leaves the background service running.
        Launcher.controller.pause().resume();
        Launcher.waitFor(4000);
        assertTrue(serviceRunning());
        openPreferences(activity);

        Launcher.command(activity, "tap toggle");
        // Cancel leaves the toggle, the stored flag and the service as they were.
        Launcher.command(activity, "tap cancel_button");
        assertTrue(((ToggleButton) Launcher.find("toggle")).isChecked());
        assertTrue(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring());
        assertTrue(serviceRunning());

        Launcher.command(activity, "tap toggle");
        // Off asks first: nothing is saved before the choice.
        assertTrue(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring());
        // Confirming clears the flag and stops the service.
        Launcher.command(activity, "tap change_button");
        assertFalse(((ToggleButton) Launcher.find("toggle")).isChecked());
        assertFalse(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring());
        assertFalse(serviceRunning());

        // Turning it back on is stored at once, without a confirmation.
        Launcher.command(activity, "tap toggle");
        assertTrue(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring());
    }

    @Test
    public void rowsOpenTheSafetyModalAndTheShelterPageAndClearTheTileCacheAfterTheAlert() throws Exception {
        MainActivity activity = Launcher.start();
        // A map tile cached where the map keeps them.
        File tile = new File(StorageUtil.prefix(activity.getPackageName()) + "map/std/12/3640/1613");
        tile.getParentFile().mkdirs();
        // A 1.5 MB file makes the cache size, and so the header, non-zero.
        Files.write(tile.toPath(), new byte[3 * 512 * 1024]);
        openPreferences(activity);

        // At least the file's length, since other tiles may already be cached.
        assertTrue(TileImageStorage.getCacheSize(activity) >= tile.length());
        assertEquals("地図キャッシュ（" + TileImageStorage.getCacheSizeString(activity) + "）", cacheHeader());
        Launcher.command(activity, "tap キャッシュを削除");
        // Cancel leaves the cache alone, so the file is still there.
        Launcher.command(activity, "tap cancel_button");
        assertTrue(tile.exists());
        Launcher.command(activity, "tap キャッシュを削除");
        Launcher.command(activity, "tap change_button");
        // After clearing, the header shows a size of 0.0 MB.
        assertEquals("地図キャッシュ（0.0 MB）", cacheHeader());
        assertFalse(tile.exists());

        Launcher.command(activity, "tap 安否情報の登録者");
        Fragment modal = activity.getSupportFragmentManager().findFragmentByTag("modal");
        assertTrue(modal instanceof SafetyEditFragment && modal.isVisible());
        Launcher.command(activity, "back");
        // Back removes the modal rather than only hiding it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));

        StandIn.reset();
        Launcher.command(activity, "tap 避難所の情報について");
        Launcher.command(activity, "wait 1000");
        // The row loads the shelter data page from the server, not from a local file.
        assertTrue(requested("GET https://api.kcv1.example/copyright-en.html"));
        assertTrue(Launcher.screen().contains("WebView \"About the shelter data | "));
    }
}
