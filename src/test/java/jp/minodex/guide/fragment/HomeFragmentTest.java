/*
 * Drives the home tab and its full-screen map through Launcher commands and checks views, markers,
 * tiles and the requests logged by StandIn. Each test starts MainActivity, then openHome closes
 * the start notice, sends a location fix, opens the tab and returns the HomeFragment found in the
 * tab's fragments. The other helpers read view text, marker titles, the tile at the camera centre,
 * the hazard overlay and slices of the request log. Tests change the static
 * HomeFragment.FEED_DURATION and StandIn's answering, so restore resets both after each test.
 */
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
    /**
     * Default fix. Expected URLs write it with six decimals in shelter queries (35.681200) and
     * seven in elevation queries (35.6812000).
     */
    static final double LAT = 35.6812;
    static final double LNG = 139.7671;

    @After
    public void restore() {
        // FEED_DURATION is static, so a short value set by one test would carry into the next
        // without this reset.
        HomeFragment.FEED_DURATION = 6000;
        // Also undoes setAnswering choices made during a test, so later tests get answers again.
        StandIn.reset();
    }

    /** Gives a fix where the device is, then opens tab_3 (the start is done and its notice closed). */
    static HomeFragment openHome(MainActivity activity) throws Exception {
        return openHome(activity, LAT, LNG);
    }

    static HomeFragment openHome(MainActivity activity, double lat, double lng) throws Exception {
        // Closes the notice before the fix and the tap, and again after the wait, since the notice
        // can also turn up only once the start has finished.
        closeNotice(activity);
        Launcher.command(activity, "fix " + lat + " " + lng);
        Launcher.command(activity, "tap tab_3");
        // Leaves time for the places, the elevation and the feeds to arrive before the caller
        // reads the screen.
        Launcher.waitFor(2500);
        closeNotice(activity);
        return home(activity);
    }

    /** Closes the notice the start shows (a modal, which also holds the feed), once it is there. */
    static void closeNotice(MainActivity activity) throws Exception {
        // At most three back presses, stopping as soon as the feed is no longer held; after three
        // it returns even if the feed is still held.
        for (int i = 0; i < 3 && activity.isFeedHolding(); i++) {
            Launcher.command(activity, "back");
        }
    }

    static HomeFragment home(MainActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_3");
        // Searches all child fragments rather than the container view, so HomeFragment is found
        // even while another screen (preferences, route) is pushed on top.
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
        // Looks up id inside the view parentId; both feed panels use the same R.id.text, so the
        // parent picks the panel.
        return text(root.findViewById(parentId), id);
    }

    @Test
    public void homeShowsNearbySheltersElevationAndBothRotatingFeeds() throws Exception {
        // A 100 ms turn makes the feeds rotate many times within the sampling loop below.
        HomeFragment.FEED_DURATION = 100;
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();

        // The small map: one marker per shelter the server found around the fix, all within 1 km.
        java.util.List<Marker> markers = home.getMapView().getMap().getMarkers();
        assertFalse(markers.isEmpty());
        for (Marker marker : markers) {
            // Every marker must lie within 1000 m of the fix, as measured by
            // CoreLocationManager.distance.
            assertTrue(CoreLocationManager.distance(LAT, LNG, marker.getPosition().latitude, marker.getPosition().longitude, 1) <= 1000);
        }
        // The summary's count must equal the number of markers drawn.
        assertEquals("半径1km以内の避難所：" + markers.size() + "件", text(view, R.id.place_summary_view));
        // The elevation is shown to one decimal place, e.g. "約12.3m".
        assertTrue(text(view, R.id.elevation_view), text(view, R.id.elevation_view).matches("現在地の標高：約\\d+\\.\\dm"));
        assertTrue(StandIn.requests().contains("GET http://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?lat=35.6812000&lon=139.7671000&outtype=JSON"));

        // Both panels show their list and keep rotating, each on its own.
        java.util.Set<String> firstSeen = new java.util.HashSet<>();
        java.util.Set<String> secondSeen = new java.util.HashSet<>();
        for (int i = 0; i < 60; i++) {
            // The notice also holds the feed, so it is closed on every pass or the panels would
            // stop turning.
            closeNotice(activity);
            Launcher.waitFor(50);
            firstSeen.add(text(view, R.id.regional_info_view, R.id.text));
            secondSeen.add(text(view, R.id.disaster_info_view, R.id.text));
        }
        // Sixty samples 50 ms apart span about three seconds; seeing at least three distinct texts
        // in each panel shows both panels rotating.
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
        // The detail screen gets the clicked entry as the "commons" parcelable, whose title equals
        // the text that was shown.
        assertEquals(shown, ((jp.minodex.core.json.commons.Commons) detail.getArguments().getParcelable("commons")).getPn_title());
    }

    @Test
    public void translateButtonTranslatesEachFeedEntryAndASecondTapShowsTheOriginal() throws Exception {
        HomeFragment.FEED_DURATION = 100;
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();
        assertEquals("Translate", text(view, R.id.translate_button));

        Launcher.command(activity, "tap translate_button");
        Launcher.waitFor(1500);
        assertEquals("Original", text(view, R.id.translate_button));
        java.util.List<String> pairs = new java.util.ArrayList<>();
        // Builds the expected display of each translated regional entry: "[en] " and the sanitized
        // title, " / ", then "[en] " and the sanitized body.
        for (Object o : home.feedResponseTranslated.getFirst()) {
            jp.minodex.core.json.commons.Commons c = (jp.minodex.core.json.commons.Commons) o;
            pairs.add("[en] " + AppUtil.getSanitizedString(c.getPn_title()) + " / [en] " + AppUtil.getSanitizedString(c.getPn_body()));
        }
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 60; i++) {
            closeNotice(activity);
            String shown = text(view, R.id.regional_info_view, R.id.text) + " / " + text(view, R.id.regional_info_view, R.id.detail);
            // Every sample, not just some, must be one of the translated pairs, so no untranslated
            // entry appears while rotating.
            assertTrue(shown, pairs.contains(shown));
            seen.add(shown);
            Launcher.waitFor(50);
        }
        assertTrue(seen.toString(), seen.size() >= 3);

        Launcher.command(activity, "tap translate_button");
        // The second tap is checked with no wait: going back to the original takes effect at once.
        assertEquals("Translate", text(view, R.id.translate_button));
        assertFalse(text(view, R.id.regional_info_view, R.id.text).startsWith("[en]"));
    }

    @Test
    public void helpOverlayOpensAndClosesAndPreferencesArePushedAndPoppedBack() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);

        Launcher.command(activity, "tap left_button");
        android.widget.Gallery gallery = (android.widget.Gallery) activity.findViewById(R.id.gallery);
        // The help overlay's gallery holds one page, and its image has a drawable.
        assertEquals(1, gallery.getAdapter().getCount());
        assertTrue(((android.widget.ImageView) gallery.getSelectedView()).getDrawable() != null);
        Launcher.command(activity, "tap close_button");
        // Closing removes the overlay's views, so the gallery id is no longer found.
        assertTrue(activity.findViewById(R.id.gallery) == null);

        Launcher.command(activity, "tap right_button");
        assertTrue(top(activity) instanceof PreferenceFragment);
        // The pushed preferences screen is given the home screen's back label.
        assertEquals("戻る", top(activity).getArguments().getString("navigation_back_text"));

        // Counted before back, so only the requests made on returning home are checked.
        int before = StandIn.requests().size();
        Launcher.command(activity, "back");
        Launcher.waitFor(2000);
        assertTrue(top(activity) instanceof HomeFragment);
        // Back home, the screen is fetched afresh, once.
        int feeds = 0;
        for (String request : StandIn.requests().subList(before, StandIn.requests().size())) {
            feeds += request.contains("/push-api/v/1/feed/") ? 1 : 0;
        }
        // Exactly one feed request: returning home fetches afresh, and only once.
        assertEquals(1, feeds);
        // The places of the first entry again, the yellow station merged in once.
        assertEquals(java.util.Arrays.asList("東京国際フォーラム", "皇居外苑"), markerTitles(home));
    }

    @Test
    public void offlineHomeIsBuiltFromTheSavedPlacesAndTheNoDataFeed() throws Exception {
        // The first, online run saves the places that the offline start later reads.
        HomeFragment online = openHome(Launcher.start());
        java.util.Set<String> onlineTitles = titles(online);
        Launcher.waitFor(1000);

        // No network: the app is started again, and the home screen is built from what was saved.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No network and no answers from StandIn, so the app started next has only what the first
        // run saved.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.setAnswering(false);
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();

        // The offline map uses the GSI standard tiles instead of the base map.
        assertEquals(jp.minodex.core.application.AppConfig.MAP_TILE_MODE_GSI_STD, home.getMapView().getTileMode());
        // Every place seen online must come back offline; extra places are allowed.
        assertTrue(titles(home).containsAll(onlineTitles));
        assertEquals("半径1km以内の避難所：" + home.getMapView().getMap().getMarkers().size() + "件", text(view, R.id.place_summary_view));
        // With no feed data, both panels show the no-data title.
        assertEquals(activity.getString(R.string.commons_no_data_title), text(view, R.id.regional_info_view, R.id.text));
        assertEquals(activity.getString(R.string.commons_no_data_title), text(view, R.id.disaster_info_view, R.id.text));
    }

    static java.util.Set<String> titles(HomeFragment home) {
        // A TreeSet both sorts the titles and drops duplicates.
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
        // before is a size taken from the request log earlier; 0 searches the whole log.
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
        // The full map sets the navigation title to 地図, hides the tab bar and shows the AR button.
        assertEquals("地図", text(view.findViewById(R.id.navigation), R.id.navigation_title, R.id.title));
        assertEquals(View.GONE, activity.findViewById(jp.ixsavel.kcv1.R.id.tabhost).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.map_button_ar).getVisibility());

        // The user drags the map to Kanda and searches again from its centre.
        home.getMapView().getMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(35.6990, 139.7650)));
        Launcher.waitFor(300);
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        // right_button opens the search-again choices, and this row searches from the map's
        // centre.
        Launcher.command(activity, "tap search_again_map_location_button");
        Launcher.waitFor(2000);
        // One index request with the centre at six decimals, 35.6990 → 35.699000.
        assertEquals(1, requestsSince(before, "/shelter/index/lat/35.699000/lng/139.765000/rad/1/limit/25/page/1/exclude/6,9").size());
        // One elevation request for the same centre at seven decimals.
        assertEquals(1, requestsSince(before, "getelevation.php?lat=35.6990000&lon=139.7650000").size());
        // The label changes to the map-centre wording, since the value now belongs to the centre.
        assertTrue(text(view, R.id.elevation_view), text(view, R.id.elevation_view).startsWith("地図の中心の標高：約"));
        Launcher.command(activity, "tap map_button_information");
        // The information sheet is titled for the map centre after a map-centre search.
        assertEquals("地図の中心の情報", text(sheet(activity, R.id.location_name_row), R.id.title));
        Launcher.command(activity, "tap close_button");

        before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap search_again_current_location_button");
        Launcher.waitFor(2000);
        // Searching from the current location goes back to the fix's coordinates, not the
        // camera's.
        assertEquals(1, requestsSince(before, "/shelter/index/lat/35.681200/lng/139.767100/rad/1/limit/25/page/1/exclude/6,9").size());
        assertTrue(text(view, R.id.elevation_view), text(view, R.id.elevation_view).startsWith("現在地の標高：約"));

        Launcher.command(activity, "tap left_button");
        // left_button leaves the full map: the title returns to ホーム and the tab bar shows again.
        assertEquals("ホーム", text(view.findViewById(R.id.navigation), R.id.navigation_title, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(jp.ixsavel.kcv1.R.id.tabhost).getVisibility());
        // The base map's tile mode comes back on leaving the full map.
        assertEquals(jp.minodex.core.application.AppConfig.MAP_TILE_MODE_DEV, home.getMapView().getTileMode());
        Launcher.waitFor(2000);
        // After the wait the home markers are the two from the fix again, not the ones from the
        // Kanda search.
        assertEquals(java.util.Arrays.asList("東京国際フォーラム", "皇居外苑"), markerTitles(home));
        assertEquals("半径1km以内の避難所：2件", text(view, R.id.place_summary_view));
    }

    /** The sheet (a child of the activity's content) that holds the view with the given id. */
    static View sheet(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // Climbs parents until the parent is the activity's content view and returns that direct
        // child, the whole sheet. The view must exist and sit under content, otherwise this
        // throws.
        while (((View) view.getParent()).getId() != android.R.id.content) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The map's base tile (zIndex 0) at the camera's centre, once loaded. */
    static com.google.android.gms.maps.model.Tile centreTile(HomeFragment home) {
        com.google.android.gms.maps.GoogleMap map = home.getMapView().getMap();
        com.google.android.gms.maps.model.CameraPosition camera = map.getCameraPosition();
        // The tile zoom is the camera zoom rounded down to a whole level.
        int zoom = (int) Math.floor(camera.zoom);
        int n = 1 << zoom;
        // Standard Web Mercator tile column. At zoom 15 (n = 32768) and longitude 139.7650:
        // (319.765 / 360) × 32768 ≈ 29105.7, so x = 29105.
        int x = (int) Math.floor((camera.target.longitude + 180) / 360 * n);
        double lat = Math.toRadians(camera.target.latitude);
        // Tile row from latitude. At latitude 0, tan 0 + 1/cos 0 = 1 and log 1 = 0, so y = floor(n
        // / 2), the middle row.
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        for (com.google.android.gms.maps.model.TileOverlay overlay : map.getTileOverlays()) {
            // Only the base overlay at zIndex 0 is read; the hazard overlay sits at zIndex 1.
            if (overlay.getZIndex() == 0) {
                return overlay.getFetchedTile(x, y, zoom);
            }
        }
        // Null when no base overlay exists.
        return null;
    }

    static com.google.android.gms.maps.model.Tile chooseTiles(MainActivity activity, HomeFragment home, String row) throws Exception {
        Launcher.command(activity, "tap map_button_tile");
        Launcher.command(activity, "tap " + row);
        // Gives the new tiles time to be fetched before the centre tile is read.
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
        // Choosing std requests tiles under the std path.
        assertFalse(requestsSince(before, "GET http://cyberjapandata.gsi.go.jp/xyz/std/").isEmpty());
        // The fetched centre tile must hold bytes.
        assertTrue(std != null && std.data.length > 0);

        java.util.Map<String, com.google.android.gms.maps.model.Tile> tiles = new java.util.HashMap<>();
        for (String mode : new String[] {"pale", "ort", "relief"}) {
            before = StandIn.requests().size();
            tiles.put(mode, chooseTiles(activity, home, mode));
            assertEquals(mode, home.getMapView().getTileMode());
            assertFalse(mode, requestsSince(before, "GET http://cyberjapandata.gsi.go.jp/xyz/" + mode + "/").isEmpty());
            // Each GSI map gives different bytes from the std tile at the same spot, so the
            // overlay really changed.
            assertFalse(mode, java.util.Arrays.equals(std.data, tiles.get(mode).data));
        }
        // The first ort tile requested is a JPEG.
        assertTrue(requestsSince(0, "/xyz/ort/").get(0).endsWith(".jpg"));

        // The tiles seen once come from the cache.
        before = StandIn.requests().size();
        assertTrue(java.util.Arrays.equals(std.data, chooseTiles(activity, home, "std").data));
        // No std request this time: the tile seen earlier is served from the cache, with the same
        // bytes.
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
        // Sorted for order-free comparison, but duplicates stay, unlike titles().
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
        // Switching off 広域避難場所 leaves only the yellow station.
        assertEquals(java.util.Arrays.asList("東京国際フォーラム"), markerTitles(home));
        // The row's icon is found through the parent of the row's label view.
        android.widget.ImageView image = (android.widget.ImageView) ((View) Launcher.find("広域避難場所").getParent()).findViewById(R.id.image);
        // The off state shows the blue-off filter icon.
        assertEquals(R.drawable.map_filter_blue_off, org.robolectric.Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());

        Launcher.command(activity, "tap 広域避難場所");
        Launcher.waitFor(1000);
        // Switching the category on again brings its marker back.
        assertEquals(java.util.Arrays.asList("東京国際フォーラム", "皇居外苑"), markerTitles(home));
        Launcher.command(activity, "tap close_button");
        // Closing removes the filter sheet's rows from the activity.
        assertTrue(activity.findViewById(R.id.first_row) == null);
    }

    static com.google.android.gms.maps.model.TileOverlay hazardOverlay(HomeFragment home) {
        for (com.google.android.gms.maps.model.TileOverlay overlay : home.getMapView().getMap().getTileOverlays()) {
            // The hazard overlay is the one at zIndex 1; null means no hazard is drawn.
            if (overlay.getZIndex() == 1) {
                return overlay;
            }
        }
        return null;
    }

    static void moveCamera(HomeFragment home, double lat, double lng, float zoom) throws Exception {
        home.getMapView().getMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(lat, lng), zoom));
        // Gives the map time to react to the camera move before the caller checks overlays.
        Launcher.waitFor(300);
    }

    @Test
    public void hazardSheetOverlaysTilesWithinItsZoomRangeAndTheLegendShowsEachKind() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        View view = home.getView();
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1500);
        // Zoom 15 lies within the hazard layer's zoom range.
        moveCamera(home, 35.6990, 139.7650, 15);

        Launcher.command(activity, "tap map_button_hazard");
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap inundation");
        Launcher.waitFor(1000);
        assertEquals("inundation", home.getMapView().getHazardMode());
        // The inundation tiles are requested from a path that carries the camera's zoom, 15.
        assertFalse(requestsSince(before, "GET https://api.kcv1.example/maps/inundation/15/").isEmpty());
        assertTrue(hazardOverlay(home) != null);
        // The legend button shows only while a hazard mode is on.
        assertEquals(View.VISIBLE, view.findViewById(R.id.map_button_legend).getVisibility());
        Launcher.command(activity, "tap map_button_legend");
        android.widget.ImageView legend = (android.widget.ImageView) activity.findViewById(R.id.image_view);
        // The inundation legend is a single image resource.
        assertEquals(R.drawable.map_legend_inundation, org.robolectric.Shadows.shadowOf(legend.getDrawable()).getCreatedFromResId());
        Launcher.command(activity, "tap close_button");

        // Out of the zoom range the overlay goes and a hint says which way to zoom.
        moveCamera(home, 35.6990, 139.7650, 12);
        // At zoom 12 the overlay is removed, and a hint asks the user to zoom in.
        assertTrue(hazardOverlay(home) == null);
        assertEquals(activity.getString(R.string.map_zoom_up_message_for_hazard), text(view, R.id.map_zoom_message_text_for_hazard));
        moveCamera(home, 35.6990, 139.7650, 15);
        assertTrue(hazardOverlay(home) != null);
        // Back at zoom 15 the overlay returns and the hint is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.map_zoom_message_for_hazard).getVisibility());

        // Active faults: the camera is clamped to zoom 13; the legend is the asset page.
        Launcher.command(activity, "tap map_button_hazard");
        Launcher.command(activity, "tap active_fault");
        // Choosing active faults sets the camera to exactly zoom 13.
        assertEquals(13f, home.getMapView().getMap().getCameraPosition().zoom, 0f);
        Launcher.command(activity, "tap map_button_legend");
        android.webkit.WebView page = (android.webkit.WebView) activity.findViewById(R.id.web_view);
        // The active-fault legend is an HTML page loaded from the app's assets.
        assertEquals("file:///android_asset/en/hazard_legend_active_fault.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        Launcher.command(activity, "tap close_button");

        // Volcanoes: the legend is the levels modal read from the plist.
        Launcher.command(activity, "tap map_button_hazard");
        Launcher.command(activity, "tap volcano");
        Launcher.command(activity, "tap map_button_legend");
        // The volcano legend opens as a modal under MainActivity.MODAL_TAG, listing the alert
        // levels.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODAL_TAG) instanceof VolcanoLegendFragment);
        assertTrue(Launcher.screen().contains("レベル5 避難"));
        Launcher.command(activity, "back");

        // The same kind again turns the overlay off.
        Launcher.command(activity, "tap map_button_hazard");
        // Choosing the active kind again switches it off, and the overlay and legend button go
        // with it.
        Launcher.command(activity, "tap volcano");
        assertEquals(null, home.getMapView().getHazardMode());
        assertTrue(hazardOverlay(home) == null);
        assertEquals(View.GONE, view.findViewById(R.id.map_button_legend).getVisibility());
    }

    @Test
    public void informationSheetDescribesTheMapCentreAndItsAlertRowOpensTheDetail() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1500);
        moveCamera(home, 35.6990, 139.7650, 15);

        int before = StandIn.requests().size();
        Launcher.command(activity, "tap map_button_information");
        // Leaves time for the sheet's several requests (hazard, elevation, places) to finish.
        Launcher.waitFor(2500);
        View sheet = sheet(activity, R.id.location_name_row);
        assertEquals("地図の中心の情報", text(sheet, R.id.title));
        // The place name, alert, warning and inundation rows are filled from the answers for the
        // map centre.
        assertEquals("東京都千代田区", text(sheet, R.id.location_name_row, R.id.value));
        assertTrue(text(sheet, R.id.elevation_row, R.id.value).matches("約\\d+\\.\\dm"));
        assertEquals("避難勧告", text(sheet, R.id.l_alert_row, R.id.value));
        assertEquals("注意報", text(sheet, R.id.jmx_row, R.id.value));
        assertEquals("浸水深 0.5m以上1.0m未満", text(sheet, R.id.hazard_inundation_row, R.id.value));
        // Only sections with data are shown: inundation here, landslide hidden.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.hazard_inundation_section_title).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.hazard_landslide_warning_section_title).getVisibility());
        assertTrue(text(sheet, R.id.place_summary_view).matches("半径1km以内の避難所：\\d+件"));
        // One hazard request for the centre at six decimals.
        assertEquals(1, requestsSince(before, "GET https://api.kcv1.example/hazard/35.699000/139.765000").size());
        assertEquals(1, requestsSince(before, "getelevation.php?lat=35.6990000&lon=139.7650000").size());
        // The sheet's spinner is hidden once all requests are in.
        assertEquals(View.GONE, sheet.findViewById(R.id.activity_indicator_view).getVisibility());

        Launcher.command(activity, "tap 避難勧告");
        Launcher.waitFor(500);
        // Tapping the alert row closes the sheet and pushes the Commons detail for the
        // EvacuationOrder category.
        assertTrue(activity.findViewById(R.id.location_name_row) == null);
        assertTrue(top(activity) instanceof CommonsDetailFragment);
        assertEquals("EvacuationOrder", top(activity).getArguments().getString("category"));
    }

    static void tapMarker(HomeFragment home, String title) throws Exception {
        for (Marker marker : home.getMapView().getMap().getMarkers()) {
            // Clicks the first marker with the given title and waits for its callout; throws if no
            // marker matches.
            if (marker.getTitle().equals(title)) {
                home.getMapView().getMap().clickMarker(marker);
                Launcher.waitFor(800);
                return;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void markerCalloutOpensThePlaceDetailAndTheRouteChoices() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openHome(activity);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1500);

        tapMarker(home, "皇居外苑");
        // The callout's right button carries the marker's title.
        assertEquals("皇居外苑", text(Launcher.find("button_right"), R.id.title));
        Launcher.command(activity, "tap button_left");
        Launcher.command(activity, "tap navicon_button");
        // The navicon choice hands off through an ACTION_VIEW intent rather than a screen in the
        // app.
        android.content.Intent navicon = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, navicon.getAction());
        Launcher.command(activity, "tap route_button");
        assertTrue(top(activity) instanceof RouteFragment);
        // The route screen receives the marker's details as the "marker_extra" parcelable.
        assertEquals("皇居外苑", ((jp.minodex.core.map.MarkerExtra) top(activity).getArguments().getParcelable("marker_extra")).getTitle());

        Launcher.command(activity, "back");
        Launcher.waitFor(1500);
        // The home fragment is looked up again after back, not reused from before.
        tapMarker(home(activity), "皇居外苑");
        Launcher.command(activity, "tap button_right");
        // The right button pushes the place detail for the same marker.
        assertTrue(top(activity) instanceof PlaceFragment);
        assertEquals("皇居外苑", ((jp.minodex.core.map.MarkerExtra) top(activity).getArguments().getParcelable("marker_extra")).getTitle());
    }

    static Fragment modal(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODAL_TAG);
    }

    @Test
    public void safetySearchSheetOpensEachSearchAndTheEnrollButtonOpensTheEnrollScreen() throws Exception {
        MainActivity activity = Launcher.start();
        openHome(activity);

        Launcher.command(activity, "tap safety_search_button");
        Launcher.command(activity, "tap cancel_button");
        // Cancel closes the safety-search sheet, so its buttons are gone.
        assertTrue(activity.findViewById(R.id.google_person_finder_button) == null);

        Launcher.command(activity, "tap safety_search_button");
        Launcher.command(activity, "tap google_person_finder_button");
        // Each choice opens its own modal, and back closes it before the next choice.
        assertTrue(modal(activity) instanceof SafetySearchFragment);
        Launcher.command(activity, "back");

        Launcher.command(activity, "tap safety_search_button");
        Launcher.command(activity, "tap web171_button");
        assertTrue(modal(activity) instanceof BrowserFragment);
        // The web171 choice opens the browser with a fixed URL and its own initial title.
        assertEquals("https://www.web171.jp/", modal(activity).getArguments().getString("url_string"));
        assertEquals(activity.getString(R.string.home_safety_search_web171_initial_title), modal(activity).getArguments().getString("navigation_title_text"));
        Launcher.command(activity, "back");

        Launcher.command(activity, "tap safety_search_button");
        Launcher.command(activity, "tap j_anpi_button");
        // The J-anpi choice opens the URL built by URLStringFactory.
        assertEquals(jp.minodex.core.net.URLStringFactory.URLStringForJAnpi(), modal(activity).getArguments().getString("url_string"));
        Launcher.command(activity, "back");
        // After back no modal is left.
        assertTrue(modal(activity) == null);

        Launcher.command(activity, "tap safety_enroll_button");
        // The enroll screen is opened for the current-location section.
        assertEquals(activity.getString(R.string.safety_enroll_section_name_current_location), modal(activity).getArguments().getString("section_string"));
    }

    @Test
    public void elevationFallsBackToGoogleAndTheMapSpinnerStopsWhenNoElevationSourceAnswers() throws Exception {
        // Out at sea GSI has no elevation, so the Google answer is shown.
        MainActivity activity = Launcher.start();
        // A fix at 35.60, 139.83, where GSI gives no elevation.
        HomeFragment home = openHome(activity, 35.60, 139.83);
        View view = home.getView();
        assertEquals(1, requestsSince(0, "GET http://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?lat=35.6000000&lon=139.8300000").size());
        // After the GSI request, Google's elevation service is asked for the same point at seven
        // decimals.
        assertEquals(1, requestsSince(0, "GET https://maps.googleapis.com/maps/api/elevation/json?sensor=false&locations=35.6000000,139.8300000").size());
        // The shown value comes from the Google answer, a negative height.
        assertEquals("現在地の標高：約-5.0m", text(view, R.id.elevation_view));

        // With neither elevation service answering, the map's spinner still stops once the
        // places and the labels are in.
        StandIn.setAnswering("maps.googleapis.com", false);
        StandIn.setAnswering("cyberjapandata2.gsi.go.jp", false);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1200);
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap search_again_current_location_button");
        Launcher.waitFor(2500);
        // The elevation requests are still made even though none is answered.
        assertFalse(requestsSince(before, "/elevation/json").isEmpty());
        assertFalse(requestsSince(before, "/push-api/v/1/label/").isEmpty());
        assertFalse(requestsSince(before, "/shelter/index/").isEmpty());
        // The map's spinner is hidden once places and labels are in, without waiting on the
        // unanswered elevation.
        assertEquals(View.GONE, view.findViewById(R.id.map_layout).findViewById(R.id.activity_indicator_view).getVisibility());
    }
}
