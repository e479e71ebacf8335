package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.map.CoreMapView;

/** The home location (Preferences' home row), from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHomeFragmentTest {

    private static Object modal(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("modal");
    }

    private static List<Marker> pins() {
        return ((CoreMapView) Launcher.find("map")).getMap().getMarkers();
    }

    /** The pin where it came to rest (its bounce ends a few metres off). */
    private static void assertPin(double latitude, double longitude) {
        LatLng pin = pins().get(0).getPosition();
        assertEquals(latitude, pin.latitude, 1e-4);
        assertEquals(longitude, pin.longitude, 1e-4);
    }

    private static int saveColor(MainActivity activity) {
        return ((TextView) Launcher.find("保存")).getCurrentTextColor();
    }

    @Test
    public void aPinFromALongPressOrTheCurrentLocationIsSavedOnlyBySave() throws Exception {
        MainActivity activity = Launcher.start();
        // Setting both coordinates to -1 clears the home, so the screen opens with no pin and an
        // inert Save.
        UserDefaults.getInstance().setHomeLatitude(-1);
        UserDefaults.getInstance().setHomeLongitude(-1);
        // Start shows a notice on top, and without this back the tab taps would land on the
        // notice.
        Launcher.command(activity, "back"); // the notice shown at start
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap right_button");

        // No home yet: no pin, and Save does nothing.
        Launcher.command(activity, "tap 自宅の位置");
        assertTrue(modal(activity) instanceof PreferenceHomeFragment);
        assertTrue(pins().isEmpty());
        // Light gray is Save's look while there is no pin. The tap below must leave the screen
        // open.
        assertEquals(activity.getResources().getColor(jp.minodex.guide.R.color.light_gray), saveColor(activity));
        Launcher.command(activity, "tap 保存");
        assertTrue(modal(activity) instanceof PreferenceHomeFragment);

        // A long press on the map (centred on the current location) drops the pin; Save stores it.
        Launcher.command(activity, "long map");
        // The pin drops with an animation, so 2000 ms lets it land before the markers are counted.
        Launcher.command(activity, "wait 2000");
        assertEquals(1, pins().size());
        assertEquals(activity.getResources().getColor(jp.minodex.guide.R.color.blue), saveColor(activity));
        Launcher.command(activity, "tap 保存");
        assertNull(modal(activity));
        // The long press lands on the map centre, which is the current location 35.6812,139.7671,
        // so that is what Save stores.
        assertEquals(35.6812, UserDefaults.getInstance().getHomeLatitude(), 1e-6);
        assertEquals(139.7671, UserDefaults.getInstance().getHomeLongitude(), 1e-6);

        // The stored home is shown; "enroll current location" moves the pin; Cancel keeps the home.
        Launcher.command(activity, "fix 35.6586 139.7454");
        Launcher.command(activity, "tap 自宅の位置");
        Launcher.command(activity, "wait 2000"); // the pin's drop
        // A tolerance of 1e-4 degrees is about 11 m of latitude, which covers where the bounce
        // leaves the pin.
        assertPin(35.6812, 139.7671);
        Launcher.command(activity, "tap enroll_current_location_button");
        Launcher.command(activity, "wait 2000");
        assertPin(35.6586, 139.7454);
        Launcher.command(activity, "tap キャンセル");
        assertNull(modal(activity));
        // The home is still the one saved earlier, because only Save writes UserDefaults.
        assertEquals(35.6812, UserDefaults.getInstance().getHomeLatitude(), 1e-6);

        // Back closes it without saving too.
        Launcher.command(activity, "tap 自宅の位置");
        // The pin is moved before back, so the check below shows that back dropped an unsaved
        // change.
        Launcher.command(activity, "tap enroll_current_location_button");
        Launcher.command(activity, "back");
        assertNull(modal(activity));
        assertEquals(139.7671, UserDefaults.getInstance().getHomeLongitude(), 1e-6);
    }
}
