/*
 * Drives the shelter list tab through Launcher commands from a fresh MainActivity and checks what
 * the list shows and which requests reach the StandIn log. The helpers top, list and rows read the
 * tab's current fragment, its list and the adapter's contents. requestsSince slices the log from a
 * size taken just before an action, so each assertion sees only the requests that action caused.
 * Tests change the page limit in UserDefaults, and restore sets it back after each test.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.guide.R;
import jp.minodex.guide.list.item.GeographyItem;
import standin.StandIn;

/** The shelter list tab (tab_4): lists, drill-down and keyword search, run from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class GeographyFragmentTest {
    /**
     * Base that the expected request URLs are built on; each logged request is the method, a
     * space, then the full URL.
     */
    static final String API = "https://api.kcv1.example/en/v/3/";

    /**
     * Tests set a limit of 3; resetting to 25 keeps that from reaching the next test, whose first
     * keyword search expects limit/25 in its URL.
     */
    @After
    public void restore() {
        UserDefaults.getInstance().setLimit(25);
    }

    /** Starts the app, closes the notice the start shows and opens tab_4. */
    public static MainActivity openTab4() throws Exception {
        MainActivity activity = Launcher.start();
        // Presses back for as long as the feed is held, not a fixed number of times, so the tab
        // tap is sent only once the notice is gone; there is no cap on the presses.
        while (activity.isFeedHolding()) {
            Launcher.command(activity, "back");
        }
        Launcher.command(activity, "tap tab_4");
        // Gives the tab's first list time to load before callers read its rows.
        Launcher.waitFor(1000);
        return activity;
    }

    /**
     * Looks in the tab_4 container's child fragment manager for the fragment now in the container
     * view; after a drill-down that is the pushed fragment, not the first list.
     */
    static Fragment top(MainActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_4");
        return container.getChildFragmentManager().findFragmentById(jp.ixsavel.kcv1.R.id.container);
    }

    static AmazingListView list(MainActivity activity) {
        // Relies on the AmazingListView being the first child of list_layout.
        return (AmazingListView) ((ViewGroup) top(activity).getView().findViewById(R.id.list_layout)).getChildAt(0);
    }

    /** The section titles and row titles the list holds, in order ("[section]" for a section). */
    static List<String> rows(MainActivity activity) {
        android.widget.ListAdapter wrapped = list(activity).getAdapter();
        // Once a footer (the loading row) is added, the list hands out a HeaderViewListAdapter, so
        // the real CoreAdapter is unwrapped first; without this the cast fails while a page is
        // loading.
        CoreAdapter adapter = (CoreAdapter) (wrapped instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) wrapped).getWrappedAdapter() : wrapped);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            int section = adapter.getSectionForPosition(i);
            // A section marker is written only at the first position of its section. For example,
            // with 関東 starting at 1, i=1 gives "[関東]" before 東京都, while i=2 (神奈川県) maps back to
            // position 1 ≠ 2 and adds no marker.
            if (adapter.getPositionForSection(section) == i) {
                rows.add("[" + adapter.getSections()[section] + "]");
            }
            // Every item is cast to GeographyItem, so an adapter holding any other item type makes
            // this throw.
            rows.add(((GeographyItem) adapter.getItem(i)).getTitle());
        }
        return rows;
    }

    static List<String> requestsSince(int before) {
        List<String> requests = StandIn.requests();
        // Copies the entries from index before to the end into a new list; before must be a size
        // taken from StandIn.requests() earlier.
        return new ArrayList<>(requests.subList(before, requests.size()));
    }

    @Test
    public void areaRowsOpenTheirChildListsWhichPageOnTheLoadingRowAndAShelterRowOpensItsMap() throws Exception {
        MainActivity activity = openTab4();
        // Set after the tab has opened, so the area list above is already loaded; only the lists
        // fetched from here on page by three.
        UserDefaults.getInstance().setLimit(3);

        assertEquals("[東北], 宮城県, [関東], 東京都, 神奈川県, [中部], 静岡県, [近畿], 大阪府", String.join(", ", rows(activity)));
        // The header of the section at the top stays pinned above the rows.
        java.lang.reflect.Field pinned = AmazingListView.class.getDeclaredField("headerView");
        pinned.setAccessible(true);
        assertEquals("東北", ((TextView) pinned.get(list(activity))).getText().toString());

        Launcher.command(activity, "tap 東京都");
        Launcher.waitFor(1500);
        // Tapping an area pushes a new GeographyFragment whose navigation title is the tapped
        // row's title.
        assertEquals("東京都", ((GeographyFragment) top(activity)).getNavigationTitleText());
        // The pushed screen's back button carries the parent screen's title.
        assertTrue(Launcher.screen().contains("TextView #title \"避難所一覧\"")); // the back button
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap 千代田区");
        Launcher.waitFor(1500);

        // Three rows a page: the last row of page 1 is shown, so the loading row asks for page 2.
        assertEquals(API + "local/index/13/13101/limit/3/page/1", requestsSince(before).get(0).substring(4));
        // Page 1 holds three rows, all of them on screen, so the loading row is shown at once and
        // asks for page 2 with no scrolling.
        assertTrue(requestsSince(before).contains("GET " + API + "local/index/13/13101/limit/3/page/2"));
        // A single footer view is the loading row, still there while more pages may follow.
        assertEquals(1, list(activity).getFooterViewsCount());
        list(activity).scrollListBy(2000); // a swipe to the end
        Launcher.waitFor(1500);
        // After the scroll to the end no footer is left, so no further page is asked for.
        assertEquals(0, list(activity).getFooterViewsCount());
        // Eight shelters in all, which takes three pages at three rows a page (3 + 3 + 2).
        assertEquals("[指定避難所], 区立麹町小学校, [避難場所], 日比谷公園, 神田児童公園, [広域避難場所], 皇居外苑, "
                + "[福祉避難所], いきいきプラザ一番町, [医療機関], 東京逓信病院, [帰宅支援ステーション], 東京国際フォーラム, "
                + "[AED], 千代田区役所", String.join(", ", rows(activity)));

        // A row of a shelter list opens the map of that shelter, fetched from the row's link.
        list(activity).scrollListBy(-2000);
        Launcher.waitFor(300);
        before = StandIn.requests().size();
        Launcher.command(activity, "tap 日比谷公園");
        Launcher.waitFor(2000);
        // The tap pushes a PlaceMapFragment onto the tab, so top now returns the map screen.
        PlaceMapFragment map = (PlaceMapFragment) top(activity);
        assertEquals("日比谷公園", map.getNavigationTitleText());
        // The first request after the tap is the shelter detail fetched from the row's link.
        assertEquals("GET " + API + "shelter/detail/1310101", requestsSince(before).get(0));
        List<String> markers = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker marker : map.getMapView().getMap().getMarkers()) {
            markers.add(marker.getTitle());
        }
        // Passing the title list as the message shows every title when the marker is missing.
        assertTrue(markers.toString(), markers.contains("日比谷公園"));
    }

    @Test
    public void offlineTheShelterListShowsTheOfflinePanel() throws Exception {
        // Uses Launcher.start directly rather than openTab4, so the start notice is not closed
        // first.
        MainActivity activity = Launcher.start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clearing the active network alone is not seen by the app until a CONNECTIVITY_ACTION
        // broadcast is sent.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launcher.waitFor(500);
        // Counted before the tab tap, so any list request the tap makes would show in the loop
        // below.
        int before = StandIn.requests().size();
        Launcher.command(activity, "tap tab_4");

        ViewGroup root = (ViewGroup) top(activity).getView();
        // The offline panel is taken as the last child of the fragment's root view, the one added
        // after all others.
        View panel = root.getChildAt(root.getChildCount() - 1);
        assertEquals("避難所一覧", ((TextView) panel.findViewById(R.id.navigation).findViewById(R.id.title)).getText().toString());
        assertTrue(Launcher.screen().contains(activity.getString(R.string.app_offline)));
        // The list may not exist offline; null and an empty list both count as zero rows.
        assertEquals(0, list(activity) == null ? 0 : list(activity).getCount());
        for (String request : requestsSince(before)) {
            // No request made after the tap may ask for the area list.
            assertFalse(request, request.contains("/local/index"));
        }
    }

    @Test
    public void aKeywordSearchReplacesTheShelterListAndItsPagesStayOnTheSearch() throws Exception {
        MainActivity activity = openTab4();
        Launcher.command(activity, "tap 東京都");
        Launcher.waitFor(1000);
        Launcher.command(activity, "tap 千代田区");
        Launcher.waitFor(1500);
        GeographyItem city = ((GeographyFragment) top(activity)).getItem();
        // The city's id, 13101, is the id that the search URLs below carry.
        assertEquals(13101, city.getId());

        int before = StandIn.requests().size();
        Launcher.command(activity, "type search_edit_text 公園");
        Launcher.waitFor(1500);
        // The typed keyword is percent-encoded in the path, and the limit is the restored default
        // of 25.
        assertEquals("GET " + API + "shelter/search/id/13101/keyword/%E5%85%AC%E5%9C%92/limit/25/page/1", requestsSince(before).get(0));
        // The search replaces the list's rows; only matching shelters, here all under one section,
        // are left.
        assertEquals("[避難場所], 日比谷公園, 神田児童公園", String.join(", ", rows(activity)));

        // An empty keyword is sent as it is and finds every shelter of the area; with three rows a
        // page, the next page is the search's, not the list's.
        UserDefaults.getInstance().setLimit(3);
        before = StandIn.requests().size();
        // No text after the field name types an empty keyword, which leaves an empty path segment
        // (keyword//).
        Launcher.command(activity, "type search_edit_text");
        Launcher.waitFor(1500);
        assertEquals("GET " + API + "shelter/search/id/13101/keyword//limit/3/page/1", requestsSince(before).get(0));
        // The second page keeps the search path, which shows that paging follows the search and
        // not the city list.
        assertEquals("GET " + API + "shelter/search/id/13101/keyword//limit/3/page/2", requestsSince(before).get(1));
        // Six shelters, pages 1 and 2 of three rows each.
        assertEquals("[指定避難所], 区立麹町小学校, [避難場所], 日比谷公園, 神田児童公園, [広域避難場所], 皇居外苑, "
                + "[福祉避難所], いきいきプラザ一番町, [医療機関], 東京逓信病院", String.join(", ", rows(activity)));
    }
}
