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

        // No network: the app is started again, and the home screen is built from what was saved.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.setAnswering(false);
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();

        assertEquals(jp.minodex.core.application.AppConfig.MAP_TILE_MODE_GSI_STD, home.getMapView().getTileMode());
        assertTrue(titles(home).containsAll(onlineTitles));
        assertEquals("半径1km以内の避難所：" + home.getMapView().getMap().getMarkers().size() + "件", text(view, R.id.place_summary_view));
        assertEquals(activity.getString(R.string.commons_no_data_title), text(view, R.id.regional_info_view, R.id.text));
        assertEquals(activity.getString(R.string.commons_no_data_title), text(view, R.id.disaster_info_view, R.id.text));
    }

    static java.util.Set<String> titles(HomeFragment home) {
        java.util.Set<String> titles = new java.util.TreeSet<>();
        for (Marker marker : home.getMapView().getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Requests made since the given count, those holding the given text. */
    static java.util.List<String> requestsSince(int before, String holding) {
        java.util.List<String> found = new java.util.ArrayList<>();
        java.util.List<String> requests = StandIn.requests();
        for (String request : requests.subList(before, requests.size())) {
            if (request.contains(holding)) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void fullMapOpensOnATapSearchesAgainFromTheMapCentreOrTheFixAndGoesBack() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();

        Launcher.command(activity, "tap map");
        Launcher.waitFor(1200);
        assertEquals("地図", text(view.findViewById(R.id.navigation), R.id.navigation_title, R.id.title));
        assertEquals(View.GONE, activity.findViewById(jp.ixsavel.kcv1.R.id.tabhost).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.map_button_ar).getVisibility());

        // The user drags the map to Kanda and searches again from its centre.
        home.getMapView().getMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(35.6990, 139.7650)));
        Launcher.waitFor(300);
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap search_again_map_location_button");
        Launcher.waitFor(2000);
        assertEquals(1, requestsSince(before, "/shelter/index/lat/35.699000/lng/139.765000/rad/1/limit/25/page/1/exclude/6,9").size());
        assertEquals(1, requestsSince(before, "getelevation.php?lat=35.6990000&lon=139.7650000").size());
        assertTrue(text(view, R.id.elevation_view), text(view, R.id.elevation_view).startsWith("地図の中心の標高：約"));
        Launcher.command(activity, "tap map_button_information");
        assertEquals("地図の中心の情報", text(sheet(activity, R.id.location_name_row), R.id.title));
        Launcher.command(activity, "tap close_button");

        before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap search_again_current_location_button");
        Launcher.waitFor(2000);
        assertEquals(1, requestsSince(before, "/shelter/index/lat/35.681200/lng/139.767100/rad/1/limit/25/page/1/exclude/6,9").size());
        assertTrue(text(view, R.id.elevation_view), text(view, R.id.elevation_view).startsWith("現在地の標高：約"));

        Launcher.command(activity, "tap left_button");
        assertEquals("ホーム", text(view.findViewById(R.id.navigation), R.id.navigation_title, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(jp.ixsavel.kcv1.R.id.tabhost).getVisibility());
        assertEquals(jp.minodex.core.application.AppConfig.MAP_TILE_MODE_DEV, home.getMapView().getTileMode());
    }

    /** The sheet (a child of the activity's content) that holds the view with the given id. */
    static View sheet(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        while (((View) view.getParent()).getId() != android.R.id.content) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The map's base tile (zIndex 0) at the camera's centre, once loaded. */
    static com.google.android.gms.maps.model.Tile centreTile(HomeFragment home) {
        com.google.android.gms.maps.GoogleMap map = home.getMapView().getMap();
        com.google.android.gms.maps.model.CameraPosition camera = map.getCameraPosition();
        int zoom = (int) Math.floor(camera.zoom);
        int n = 1 << zoom;
        int x = (int) Math.floor((camera.target.longitude + 180) / 360 * n);
        double lat = Math.toRadians(camera.target.latitude);
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        for (com.google.android.gms.maps.model.TileOverlay overlay : map.getTileOverlays()) {
            if (overlay.getZIndex() == 0) {
                return overlay.getFetchedTile(x, y, zoom);
            }
        }
        return null;
    }

    static com.google.android.gms.maps.model.Tile chooseTiles(MainActivity activity, HomeFragment home, String row) throws Exception {
        Launcher.command(activity, "tap map_button_tile");
        Launcher.command(activity, "tap " + row);
        Launcher.waitFor(1500);
        return centreTile(home);
    }

    @Test
    public void tileSheetSwitchesBetweenTheBaseMapAndTheFourGsiMapsCachingTheirTiles() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1200);

        int before = StandIn.requests().size();
        com.google.android.gms.maps.model.Tile std = chooseTiles(activity, home, "std");
        assertEquals("std", home.getMapView().getTileMode());
        assertFalse(requestsSince(before, "GET http://cyberjapandata.gsi.go.jp/xyz/std/").isEmpty());
        assertTrue(std != null && std.data.length > 0);

        java.util.Map<String, com.google.android.gms.maps.model.Tile> tiles = new java.util.HashMap<>();
        for (String mode : new String[] {"pale", "ort", "relief"}) {
            before = StandIn.requests().size();
            tiles.put(mode, chooseTiles(activity, home, mode));
            assertEquals(mode, home.getMapView().getTileMode());
            assertFalse(mode, requestsSince(before, "GET http://cyberjapandata.gsi.go.jp/xyz/" + mode + "/").isEmpty());
            assertFalse(mode, java.util.Arrays.equals(std.data, tiles.get(mode).data));
        }
        assertTrue(requestsSince(0, "/xyz/ort/").get(0).endsWith(".jpg"));

        // The tiles seen once come from the cache.
        before = StandIn.requests().size();
        assertTrue(java.util.Arrays.equals(std.data, chooseTiles(activity, home, "std").data));
        assertTrue(requestsSince(before, "GET http://cyberjapandata.gsi.go.jp/xyz/std/").isEmpty());

        // The base map draws no GSI tile.
        assertEquals(com.google.android.gms.maps.model.TileProvider.NO_TILE, chooseTiles(activity, home, "dev"));
        assertEquals(jp.minodex.core.application.AppConfig.MAP_TILE_MODE_DEV, home.getMapView().getTileMode());
    }

    static java.util.List<String> markerTitles(HomeFragment home) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (Marker marker : home.getMapView().getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        java.util.Collections.sort(titles);
        return titles;
    }

    @Test
    public void filterSheetTogglesACategoryAndTheYellowStationsAreFetchedAndMergedIn() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1500);
        // 広域避難場所 from the index, 帰宅支援ステーション (yellow) from the only/6 fetch merged in.
        assertEquals(1, requestsSince(0, "/shelter/index/lat/35.681200/lng/139.767100/rad/1/limit/25/page/1/only/6").size());
        assertEquals(java.util.Arrays.asList("東京国際フォーラム", "皇居外苑"), markerTitles(home));

        Launcher.command(activity, "tap map_button_filter");
        Launcher.command(activity, "tap 広域避難場所");
        Launcher.waitFor(1000);
        assertEquals(java.util.Arrays.asList("東京国際フォーラム"), markerTitles(home));
        android.widget.ImageView image = (android.widget.ImageView) ((View) Launcher.find("広域避難場所").getParent()).findViewById(R.id.image);
        assertEquals(R.drawable.map_filter_blue_off, org.robolectric.Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());

        Launcher.command(activity, "tap 広域避難場所");
        Launcher.waitFor(1000);
        assertEquals(java.util.Arrays.asList("東京国際フォーラム", "皇居外苑"), markerTitles(home));
        Launcher.command(activity, "tap close_button");
        assertTrue(activity.findViewById(R.id.first_row) == null);
    }
}
