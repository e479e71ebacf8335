/*
 * Drives the home tab's full map into AR mode with Launcher commands and checks what the AR screen
 * shows. It covers the alert shown when there are no orientation sensors, how the camera preview
 * is sized, where place indicators sit as the held heading changes, the compass dial when the
 * device is flat, the home point set in a modal, and how many camera fragments remain after
 * refresh and after each exit button. Each test starts the activity and makes frames follow the
 * clock. Every test but the first also fits sensors and camera before openFullMap, because the AR
 * button depends on that setup. restore puts the shared static state back after each test.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;
import jp.minodex.guide.view.ArDirectionIndicatorView;
import jp.minodex.guide.view.ArMeasureView;
import jp.minodex.guide.view.ArPlaceIndicatorView;
import jp.ogwork.camerafragment.camera.CameraFragment;
import standin.StandIn;

/** AR mode of the home tab's full map, run from MainActivity's start with the sensor shadows. */
@RunWith(RobolectricTestRunner.class)
public class ArModeTest {

    @After
    public void restore() {
        // FEED_DURATION is a static field, so a value changed here would carry into later tests in
        // the same process; it is written back to 6000 here.
        HomeFragment.FEED_DURATION = 6000;
        StandIn.reset();
    }

    /**
     * Reuses HomeFragmentTest.openHome to reach the home tab, taps the map, then advances the
     * clock 1200 ms so the tap's effects settle before the caller taps the AR button.
     */
    static HomeFragment openFullMap(MainActivity activity) throws Exception {
        HomeFragment home = HomeFragmentTest.openHome(activity);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1200);
        return home;
    }

    @Test
    public void withoutOrientationSensorsTheArButtonShowsTheUnavailableAlert() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.framesFollowTheClock();
        HomeFragment home = openFullMap(activity);

        // Nothing has called fitSensorsAndCamera, so this tap shows the alert with an OK button
        // instead of opening AR.
        Launcher.command(activity, "tap map_button_ar");
        assertTrue(activity.findViewById(R.id.ok_button).isShown());
        Launcher.command(activity, "tap ok_button");
        // After OK, the button is gone from the hierarchy entirely, not just hidden; AR stays
        // closed and the AR button remains usable.
        assertTrue(activity.findViewById(R.id.ok_button) == null);
        assertEquals(View.GONE, home.getView().findViewById(R.id.ar_view_container).getVisibility());
        assertTrue(home.getView().findViewById(R.id.map_button_ar).isShown());
    }

    /**
     * Only direct children are checked, in child order, and nested views are not searched.
     * isInstance also matches subclasses of type. An empty group gives an empty list.
     */
    static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns the first direct child indicator whose place title is equal to title; if there is
     * none, the test fails with the title in the message.
     */
    static ArPlaceIndicatorView indicator(ViewGroup subviews, String title) {
        for (ArPlaceIndicatorView view : children(subviews, ArPlaceIndicatorView.class)) {
            if (view.getPlace().getTitle().equals(title)) {
                return view;
            }
        }
        throw new AssertionError("no indicator for " + title);
    }

    /** Where an indicator sits with the heading facing it exactly: its content centred. */
    static float centred(View view, ArPlaceIndicatorView indicator) {
        // The left offset that centres content of width getContentWidth inside the indicator's
        // width. For example, width 300 and content 120 give (300 - 120) / 2 = 90. Positions below
        // are compared with this value.
        return (indicator.getWidth() - indicator.getContentWidth()) / 2f;
    }

    @Test
    public void arLayoutPlacesEachShelterAtItsBearingAndSlidesWithTheHeading() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.framesFollowTheClock();
        Launcher.fitSensorsAndCamera(activity);
        HomeFragment home = openFullMap(activity);
        View view = home.getView();

        // The 1500 ms wait gives the AR screen time to build before its containers are checked.
        Launcher.command(activity, "tap map_button_ar");
        Launcher.waitFor(1500);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_view_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_container).getVisibility());

        // The back camera fills its container: the preview is sized to cover it.
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG_CAMERA_FRAGMENT);
        View container = view.findViewById(R.id.ar_camera_container);
        assertTrue(camera.getView().getParent() == container);
        // get(0) expects at least one SurfaceView directly under the camera fragment's view; if
        // there is none, the test fails with an index error.
        SurfaceView preview = children((ViewGroup) camera.getView(), SurfaceView.class).get(0);
        SurfaceHolder holder = preview.getHolder();
        // The test calls surfaceCreated itself on each callback registered with Robolectric's fake
        // holder, so the preview goes through its sizing step before the layout params are read.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder); // the surface appears on screen
        }
        ViewGroup.LayoutParams size = preview.getLayoutParams();
        // The message reads as width x height, e.g. "1080x1920". Both sides must be at least the
        // container's, so the preview covers the container rather than fitting inside it.
        assertTrue(size.width + "x" + size.height, size.width >= container.getWidth() && size.height >= container.getHeight());

        // Upright, facing 皇居外苑 (bearing 264 from the fix): it sits in the middle, with the
        // strip, the four direction labels and the needle.
        FrameLayout subviews = (FrameLayout) view.findViewById(R.id.ar_subview_container);
        // The first number is the heading in degrees. The second is 10 for upright here and 90 for
        // lying flat below.
        Launcher.command(activity, "hold 264 10");
        // The counts are exact, so any duplicate strip, label, indicator or needle left over from
        // a rebuild fails here.
        assertEquals(1, children(subviews, ArMeasureView.class).size());
        assertEquals(4, children(subviews, ArDirectionIndicatorView.class).size());
        assertEquals(2, children(subviews, ArPlaceIndicatorView.class).size());
        assertEquals(1, children(subviews, ImageView.class).size());
        ArPlaceIndicatorView kokyo = indicator(subviews, "皇居外苑");
        ArPlaceIndicatorView forum = indicator(subviews, "東京国際フォーラム");
        // degree is the screen width per degree of heading, so 53 * degree is the shift for 53
        // degrees; a width of 480 gives about 12.7 px. The same value serves as a tolerance of one
        // degree.
        float degree = activity.getWindowManager().getDefaultDisplay().getWidth() / 37.8f;
        assertEquals(centred(view, kokyo), kokyo.getPositionX(), degree);
        assertEquals(View.GONE, view.findViewById(R.id.ar_compass_container).getVisibility());

        // Turning to 211 brings 東京国際フォーラム to the middle; 皇居外苑 slides 53 degrees right.
        Launcher.command(activity, "hold 211 10");
        assertEquals(centred(view, forum), forum.getPositionX(), degree);
        // 264 - 211 = 53, so after turning 53 degrees to the left, 皇居外苑 sits 53 degree-widths to
        // the right of its centred offset.
        assertEquals(centred(view, kokyo) + 53 * degree, kokyo.getPositionX(), degree);

        // Lying flat, the compass dial shows instead.
        Launcher.command(activity, "hold 211 90");
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_compass_container).getVisibility());
    }

    /**
     * Skips markers without an icon and returns the first whose icon resource id matches. It
     * returns null if none match, and the caller's getRotation then fails the test.
     */
    static com.google.android.gms.maps.model.Marker marker(HomeFragment home, int icon) {
        for (com.google.android.gms.maps.model.Marker marker : home.getMapView().getMap().getMarkers()) {
            if (marker.getIcon() != null && marker.getIcon().getResourceId() == icon) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The id must exist under root and belong to a TextView; otherwise the cast or the call fails
     * the test.
     */
    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeButtonSetsTheHomeWhichTheRebuiltCompassAndMapPointToAndASelectedShelterTakesOver() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.framesFollowTheClock();
        Launcher.fitSensorsAndCamera(activity);
        HomeFragment home = openFullMap(activity);
        Launcher.command(activity, "tap map_button_ar");
        Launcher.waitFor(1500);

        // The home modal: a long press about 700 m east of the fix, then save.
        Launcher.command(activity, "tap map_button_home");
        // The modal is found through MainActivity.MODAL_TAG; its map's long press picks the home
        // point.
        PreferenceHomeFragment modal = (PreferenceHomeFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODAL_TAG);
        ((jp.minodex.core.map.CoreMapView) modal.getView().findViewById(R.id.map)).getMap()
                .longClickMap(new com.google.android.gms.maps.model.LatLng(35.6812, 139.7750));
        Launcher.waitFor(1500);
        // Saving closes the modal and stores the point. The stored longitude is checked to 1e-9,
        // so it must keep the value as given.
        Launcher.command(activity, "tap 保存");
        Launcher.waitFor(1500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODAL_TAG) == null);
        assertEquals(139.7750, jp.minodex.core.application.UserDefaults.getInstance().getHomeLongitude(), 1e-9);
        // AR is built again, with one camera.
        View view = home.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_view_container).getVisibility());
        // Changing the home rebuilds AR. Exactly one CameraFragment must remain, so the old camera
        // has to be replaced, not joined by a second one.
        assertEquals(1, cameras(activity));

        // Flat, facing south: the dial points home (east) and says how far; the map shows the
        // home arrow and the heading at the map's own location fix.
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(HomeFragmentTest.LAT);
        fix.setLongitude(HomeFragmentTest.LNG);
        // Gives the map a location of its own at the same fix, so the indicator marker has a place
        // to sit.
        home.getMapView().getMap().changeMyLocation(fix);
        Launcher.command(activity, "hold 180 90");
        Launcher.waitFor(500);
        View compass = view.findViewById(R.id.ar_compass_container);
        assertEquals(View.VISIBLE, compass.getVisibility());
        assertEquals(View.VISIBLE, compass.findViewById(R.id.ar_compass_home_indicator_container).getVisibility());
        // The expected distance comes from the same CoreLocationManager.distance call, rounded to
        // whole metres by %.0f (712.4 becomes "712").
        String metres = String.format("%.0f", CoreLocationManager.distance(HomeFragmentTest.LAT, HomeFragmentTest.LNG, 35.6812, 139.7750, 1));
        // The number and the unit are separate TextViews; joined, they must read like "712m".
        assertEquals(metres + "m", text(compass, R.id.ar_compass_distance_text_description) + text(compass, R.id.ar_compass_distance_text_unit));
        assertEquals("自宅", text(view, R.id.ar_information_title));
        assertEquals("距離 " + metres + "m", text(view, R.id.ar_information_description));
        // The home point is due east of the fix, so the home arrow is rotated 90, and the
        // indicator shows the held heading 180. Both are checked within one degree.
        assertEquals(90, marker(home, R.drawable.map_ar_home).getRotation(), 1);
        assertEquals(180, marker(home, R.drawable.map_ar_indicator).getRotation(), 1);

        // A shelter chosen on the map takes over: its name, elevation and distance.
        HomeFragmentTest.tapMarker(home, "皇居外苑");
        Launcher.waitFor(500);
        String kokyo = String.format("%.0f", CoreLocationManager.distance(HomeFragmentTest.LAT, HomeFragmentTest.LNG, 35.6803, 139.757, 1));
        assertEquals("皇居外苑", text(view, R.id.ar_information_title));
        // Once a shelter is chosen, the description adds its elevation before the distance, and
        // the compass swaps to the place indicator.
        assertEquals("標高 6m 距離 " + kokyo + "m", text(view, R.id.ar_information_description));
        assertEquals(kokyo + "m", text(compass, R.id.ar_compass_distance_text_description) + text(compass, R.id.ar_compass_distance_text_unit));
        assertEquals(View.VISIBLE, compass.findViewById(R.id.ar_compass_place_indicator_container).getVisibility());
    }

    /**
     * Counts CameraFragments among the activity's own fragments; fragments held in child fragment
     * managers are not included.
     */
    static int cameras(MainActivity activity) {
        int cameras = 0;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            cameras += f instanceof CameraFragment ? 1 : 0;
        }
        return cameras;
    }

    @Test
    public void refreshFetchesAgainKeepingOneCameraAndTheMapAndBackButtonsLeaveAr() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.framesFollowTheClock();
        Launcher.fitSensorsAndCamera(activity);
        HomeFragment home = openFullMap(activity);
        View view = home.getView();
        Launcher.command(activity, "tap map_button_ar");
        Launcher.waitFor(1500);
        Launcher.command(activity, "hold 264 10");

        // Recording the request count first lets requestsSince look only at requests made by the
        // refresh.
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        Launcher.waitFor(2000);
        // The shelter index URL carries the fix with six decimals; the label and elevation
        // requests must also be made again.
        assertTrue(!HomeFragmentTest.requestsSince(before, "/shelter/index/lat/35.681200/lng/139.767100/").isEmpty());
        assertTrue(!HomeFragmentTest.requestsSince(before, "/push-api/v/1/label/").isEmpty());
        assertTrue(!HomeFragmentTest.requestsSince(before, "getelevation.php").isEmpty());
        // The label answer leaves the AR screen as it was: one camera, one set of labels.
        assertEquals(1, cameras(activity));
        FrameLayout subviews = (FrameLayout) view.findViewById(R.id.ar_subview_container);
        assertEquals(4, children(subviews, ArDirectionIndicatorView.class).size());

        // The map button leaves AR and must remove the camera fragment, so no camera is left.
        Launcher.command(activity, "tap map_button_map");
        assertEquals(View.GONE, view.findViewById(R.id.ar_view_container).getVisibility());
        assertTrue(view.findViewById(R.id.map_button_ar).isShown());
        assertEquals(0, cameras(activity));

        Launcher.command(activity, "tap map_button_ar");
        Launcher.waitFor(1000);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_view_container).getVisibility());
        // The left button also leaves AR. It returns to the information view and leaves no camera.
        Launcher.command(activity, "tap left_button");
        assertEquals(View.GONE, view.findViewById(R.id.ar_view_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.information_view_container).getVisibility());
        assertEquals(0, cameras(activity));
    }
}
