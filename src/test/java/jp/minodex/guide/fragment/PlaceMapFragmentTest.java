/*
 * Opens the shelter map from tab_4's region list and checks its markers, filter, tile, hazard and
 * legend controls, the search around the map centre, and the information sheet for a chosen
 * centre. Server traffic is checked through StandIn.requests and
 * GeographyFragmentTest.requestsSince, which compare against a count taken before an action, so
 * each test records that count just before the step whose requests it checks. StandIn settings
 * changed inside a test, such as a host set not to answer, are undone by restore after every test.
 * markers turns the map's markers into a sorted set of titles, so assertions on its text do not
 * depend on marker order.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TreeSet;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.guide.R;
import standin.StandIn;

/** The shelter map (PlaceMapFragment) opened from a shelter list row, run from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapFragmentTest {

    /** Opens tab_4, drills down to 千代田区 and opens the map of 区立麹町小学校. */
    public static PlaceMapFragment openShelterMap(MainActivity activity) throws Exception {
        // Each tap loads the next level of the region list; the waits let that load finish before
        // the next label is looked up.
        Launcher.command(activity, "tap 東京都");
        Launcher.waitFor(1000);
        Launcher.command(activity, "tap 千代田区");
        Launcher.waitFor(1000);
        Launcher.command(activity, "tap 区立麹町小学校");
        // The longer wait covers the map's first fetches, including the nearby-places request the
        // first test checks.
        Launcher.waitFor(2500);
        return (PlaceMapFragment) GeographyFragmentTest.top(activity);
    }

    @After
    public void restore() {
        // Runs after every test, so a host turned off in one test does not stay off for the next.
        StandIn.reset();
    }

    static TreeSet<String> markers(CoreMapView map) {
        // A TreeSet sorts the titles and drops duplicates, so two markers with one title appear
        // once.
        TreeSet<String> titles = new TreeSet<>();
        for (Marker marker : map.getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static String text(View root, int rowId, int id) {
        // The row is found first and the id looked up inside it, because rows share child ids such
        // as value and key.
        return ((TextView) root.findViewById(rowId).findViewById(id)).getText().toString();
    }

    @Test
    public void theMapShowsTheShelterWithFiltersTilesHazardsALegendAndSearchesAgain() throws Exception {
        MainActivity activity = GeographyFragmentTest.openTab4();
        // The count is taken before openShelterMap, so requestsSince also covers the requests made
        // while the map opens.
        int before = StandIn.requests().size();
        PlaceMapFragment map = openShelterMap(activity);

        // The shelter, and the "home support" places around the fix, asked for by their own code.
        assertEquals("[区立麹町小学校, 東京国際フォーラム]", markers(map.getMapView()).toString());
        List<String> requests = GeographyFragmentTest.requestsSince(before);
        // The nearby request is centred on the current location (35.681200, 139.767100) with
        // radius 1 and limit 25, not on the shelter's own position.
        assertTrue(requests.toString(), requests.contains("GET " + GeographyFragmentTest.API + "shelter/index/lat/35.681200/lng/139.767100/rad/1/limit/25/page/1/only/6"));

        // A filter turned off hides its places; the others stay.
        Launcher.command(activity, "tap map_button_filter");
        Launcher.command(activity, "tap 指定避難所");
        Launcher.command(activity, "tap close_button");
        // Only the 指定避難所 filter was switched off, so the shelter disappears while 東京国際フォーラム
        // remains.
        assertEquals("[東京国際フォーラム]", markers(map.getMapView()).toString());

        Launcher.command(activity, "tap map_button_tile");
        // The tile and hazard choices are clicked through the button child of the row found by its
        // name, std or inundation.
        Launcher.find("std").findViewById(R.id.button).performClick();
        Launcher.waitFor(500);
        assertEquals(AppConfig.MAP_TILE_MODE_GSI_STD, map.getMapView().getTileMode());

        Launcher.command(activity, "tap map_button_hazard");
        Launcher.find("inundation").findViewById(R.id.button).performClick();
        Launcher.waitFor(500);
        assertEquals(AppConfig.MAP_HAZARD_MODE_INUNDATION, map.getMapView().getHazardMode());
        requests = GeographyFragmentTest.requestsSince(before);
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET http://cyberjapandata.gsi.go.jp/xyz/std/")));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET https://api.kcv1.example/maps/inundation/")));
        // Two overlays result: one for the chosen base tiles and one for the hazard layer.
        assertEquals(2, map.getMapView().getMap().getTileOverlays().size());

        Launcher.command(activity, "tap map_button_legend");
        assertEquals(View.VISIBLE, Launcher.find("image_view").getVisibility());
        Launcher.command(activity, "tap close_button");

        // Search again: the shelters around the map centre, and the elevation there, from Google
        // for that same centre when GSI does not answer.
        StandIn.setAnswering("cyberjapandata2.gsi.go.jp", false);
        before = StandIn.requests().size();
        Launcher.command(activity, "tap right_button");
        Launcher.waitFor(2000);
        requests = GeographyFragmentTest.requestsSince(before);
        // The new search excludes codes 6 and 9, whereas the first fetch asked only for 6.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.endsWith("/page/1/exclude/6,9")));
        // The fallback is asked for the map centre (35.6768, 139.7639) with seven decimals, not
        // for the current location.
        assertTrue(requests.toString(), requests.contains("GET https://maps.googleapis.com/maps/api/elevation/json?sensor=false&locations=35.6768000,139.7639000"));
        TextView elevation = (TextView) map.getView().findViewById(R.id.elevation_view);
        // Only the format is checked, one decimal as in "約28.0m", since the value depends on the
        // answer for that centre.
        assertTrue(elevation.getText().toString(), elevation.getText().toString().matches("現在地の標高：約\\d+\\.\\dm"));
        assertTrue(markers(map.getMapView()).toString(), markers(map.getMapView()).contains("日比谷公園"));
        // Filter choices survive the new search, so the shelter stays hidden even though it is
        // within range.
        assertFalse(markers(map.getMapView()).contains("区立麹町小学校")); // its filter is still off
    }

    @Test
    public void theInformationSheetShowsTheMapCentresNameElevationLabelsAndHazards() throws Exception {
        MainActivity activity = GeographyFragmentTest.openTab4();
        PlaceMapFragment map = openShelterMap(activity);

        // The map is moved over 晴海 (an inundation zone) and the sheet asked for.
        map.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.656, 139.78), 15));
        Launcher.waitFor(300);
        Launcher.command(activity, "tap map_button_information");
        Launcher.waitFor(2000);
        View sheet = Launcher.find("place_summary_view").getRootView();
        // The summary row's own text is read, so the row id and the view id are both
        // place_summary_view.
        assertTrue(text(sheet, R.id.place_summary_view, R.id.place_summary_view).matches("半径1km以内の避難所：\\d+件"));
        assertEquals("東京都中央区", text(sheet, R.id.location_name_row, R.id.value));
        assertEquals("約3.9m", text(sheet, R.id.elevation_row, R.id.value));
        assertEquals("警報", text(sheet, R.id.jmx_row, R.id.value));
        assertEquals("避難指示", text(sheet, R.id.l_alert_row, R.id.value));
        assertEquals("避難情報", text(sheet, R.id.l_alert_row, R.id.key));
        assertEquals("浸水想定区域", text(sheet, R.id.hazard_inundation_section_title, R.id.title));
        assertEquals("浸水深 1.0m以上2.0m未満", text(sheet, R.id.hazard_inundation_row, R.id.value));
        // isShown is false when the view or any of its parents is hidden, so there is no landslide
        // section for this spot.
        assertFalse(sheet.findViewById(R.id.hazard_landslide_warning_section_title).isShown());

        // A label row opens its commons detail.
        Launcher.command(activity, "tap l_alert_row");
        Launcher.waitFor(1000);
        assertTrue(GeographyFragmentTest.top(activity) instanceof CommonsDetailFragment);
        assertEquals("避難指示", ((CommonsDetailFragment) GeographyFragmentTest.top(activity)).getNavigationTitleText());

        // At sea GSI has no elevation, so Google's is shown.
        Launcher.command(activity, "back");
        Launcher.waitFor(1000);
        // The map is fetched again after back rather than reusing the reference taken before the
        // commons detail opened.
        map = (PlaceMapFragment) GeographyFragmentTest.top(activity);
        map.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6, 139.83), 15));
        Launcher.waitFor(300);
        // The count is taken after the camera moves and before the tap, so only the sheet's
        // requests are checked.
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap map_button_information");
        Launcher.waitFor(2000);
        sheet = Launcher.find("place_summary_view").getRootView();
        // A negative elevation keeps its sign and one decimal, e.g. -5.0 becomes "約-5.0m".
        assertEquals("約-5.0m", text(sheet, R.id.elevation_row, R.id.value));
        assertTrue(GeographyFragmentTest.requestsSince(before).contains("GET https://maps.googleapis.com/maps/api/elevation/json?sensor=false&locations=35.6000000,139.8300000"));
    }
}
