package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;
import standin.StandIn;

/** The home tab (tab_3), each job run from MainActivity's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    static final double LAT = 35.6812;
    static final double LNG = 139.7671;

    @After
    public void restore() {
        HomeFragment.FEED_DURATION = 6000;
        StandIn.setAnswering(true);
    }

    /** Starts the app, opens tab_3 and gives the fix the home screen waits for. */
    static HomeFragment openHome(MainActivity activity) throws Exception {
        for (int i = 0; i < 3 && activity.isFeedHolding(); i++) {
            Launcher.command(activity, "back"); // the notice the start shows
        }
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "fix " + LAT + " " + LNG);
        Launcher.waitFor(2500);
        return home(activity);
    }

    static HomeFragment home(MainActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_3");
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    static Fragment top(MainActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_3");
        return container.getChildFragmentManager().findFragmentById(jp.ixsavel.kcv1.R.id.container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(View root, int parentId, int id) {
        return text(root.findViewById(parentId), id);
    }

    @Test
    public void homeShowsNearbySheltersElevationAndBothRotatingFeeds() throws Exception {
        HomeFragment.FEED_DURATION = 400;
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();

        // The small map: one marker per shelter the server found around the fix, all within 1 km.
        java.util.List<Marker> markers = home.getMapView().getMap().getMarkers();
        assertFalse(markers.isEmpty());
        for (Marker marker : markers) {
            assertTrue(CoreLocationManager.distance(LAT, LNG, marker.getPosition().latitude, marker.getPosition().longitude, 1) <= 1000);
        }
        assertEquals("半径1km以内の避難所：" + markers.size() + "件", text(view, R.id.place_summary_view));
        assertTrue(text(view, R.id.elevation_view), text(view, R.id.elevation_view).matches("現在地の標高：約\\d+\\.\\dm"));
        assertTrue(StandIn.requests().contains("GET http://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?lat=35.6812000&lon=139.7671000&outtype=JSON"));

        // Both panels show their list and keep rotating, each on its own.
        String first = text(view, R.id.regional_info_view, R.id.text);
        String second = text(view, R.id.disaster_info_view, R.id.text);
        java.util.Set<String> firstSeen = new java.util.HashSet<>();
        java.util.Set<String> secondSeen = new java.util.HashSet<>();
        for (int i = 0; i < 8; i++) {
            Launcher.waitFor(500);
            firstSeen.add(text(view, R.id.regional_info_view, R.id.text));
            secondSeen.add(text(view, R.id.disaster_info_view, R.id.text));
        }
        assertTrue(firstSeen.toString(), firstSeen.size() >= 3);
        assertTrue(secondSeen.toString(), secondSeen.size() >= 3);

        // A feed cell opens its item in the Commons detail screen.
        HomeFragment.FEED_DURATION = 60000;
        Launcher.waitFor(1500);
        String shown = text(view, R.id.disaster_info_view, R.id.text);
        view.findViewById(R.id.disaster_info_view).findViewById(R.id.content_view).performClick();
        Launcher.waitFor(1000);
        Fragment detail = top(activity);
        assertTrue(detail instanceof CommonsDetailFragment);
        assertEquals(shown, ((jp.minodex.core.json.commons.Commons) detail.getArguments().getParcelable("commons")).getPn_title());
    }

    @Test
    public void translateButtonTranslatesEachFeedEntryAndASecondTapShowsTheOriginal() throws Exception {
        HomeFragment.FEED_DURATION = 300;
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();
        assertEquals("Translate", text(view, R.id.translate_button));

        Launcher.command(activity, "tap translate_button");
        Launcher.waitFor(1500);
        assertEquals("Original", text(view, R.id.translate_button));
        java.util.List<String> pairs = new java.util.ArrayList<>();
        for (Object o : home.feedResponseTranslated.getFirst()) {
            jp.minodex.core.json.commons.Commons c = (jp.minodex.core.json.commons.Commons) o;
            pairs.add("[en] " + AppUtil.getSanitizedString(c.getPn_title()) + " / [en] " + AppUtil.getSanitizedString(c.getPn_body()));
        }
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 6; i++) {
            String shown = text(view, R.id.regional_info_view, R.id.text) + " / " + text(view, R.id.regional_info_view, R.id.detail);
            assertTrue(shown, pairs.contains(shown));
            seen.add(shown);
            Launcher.waitFor(400);
        }
        assertTrue(seen.toString(), seen.size() >= 3);

        Launcher.command(activity, "tap translate_button");
        assertEquals("Translate", text(view, R.id.translate_button));
        assertFalse(text(view, R.id.regional_info_view, R.id.text).startsWith("[en]"));
    }

    @Test
    public void helpOverlayOpensAndClosesAndPreferencesArePushedAndPoppedBack() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);

        Launcher.command(activity, "tap left_button");
        android.widget.Gallery gallery = (android.widget.Gallery) activity.findViewById(R.id.gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        assertTrue(((android.widget.ImageView) gallery.getSelectedView()).getDrawable() != null);
        Launcher.command(activity, "tap close_button");
        assertTrue(activity.findViewById(R.id.gallery) == null);

        Launcher.command(activity, "tap right_button");
        assertTrue(top(activity) instanceof PreferenceFragment);
        assertEquals("戻る", top(activity).getArguments().getString("navigation_back_text"));

        int before = StandIn.requests().size();
        Launcher.command(activity, "back");
        Launcher.waitFor(2000);
        assertTrue(top(activity) instanceof HomeFragment);
        // Back home, the screen is fetched afresh, once.
        int feeds = 0;
        for (String request : StandIn.requests().subList(before, StandIn.requests().size())) {
            feeds += request.contains("/push-api/v/1/feed/") ? 1 : 0;
        }
        assertEquals(1, feeds);
    }

    @Test
    public void offlineHomeIsBuiltFromTheSavedPlacesAndTheNoDataFeed() throws Exception {
        HomeFragment online = openHome(Launcher.start());
        java.util.Set<String> onlineTitles = titles(online);
        Launcher.waitFor(1000);
        System.out.println("DBG rows " + new com.activeandroid.query.Select().from(jp.minodex.guide.db.Place.class).execute().size() + " " + new com.activeandroid.query.Select().from(jp.minodex.guide.db.Place.class).execute());

        // No network: the app is started again, and the home screen is built from what was saved.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.setAnswering(false);
        int before = StandIn.requests().size();
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();
        System.out.println("DBG loc " + CoreLocationManager.getInstance().hasLocation() + " " + CoreLocationManager.getInstance().getLocation());

        assertEquals(jp.minodex.core.application.AppConfig.MAP_TILE_MODE_GSI_STD, home.getMapView().getTileMode());
        assertTrue(titles(home).containsAll(onlineTitles));
        assertEquals("半径1km以内の避難所：" + home.getMapView().getMap().getMarkers().size() + "件", text(view, R.id.place_summary_view));
        assertEquals(activity.getString(R.string.commons_no_data_title), text(view, R.id.regional_info_view, R.id.text));
        assertEquals(activity.getString(R.string.commons_no_data_title), text(view, R.id.disaster_info_view, R.id.text));
        System.out.println(StandIn.requests().subList(before, StandIn.requests().size()));
    }

    static java.util.Set<String> titles(HomeFragment home) {
        java.util.Set<String> titles = new java.util.TreeSet<>();
        for (Marker marker : home.getMapView().getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
