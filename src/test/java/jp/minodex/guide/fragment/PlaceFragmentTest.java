/*
 * Drives the app from MainActivity to a shelter's detail screen and checks what that detail lists
 * and what each tappable row or button launches. openPlace reuses
 * PlaceMapFragmentTest.openShelterMap, then picks the marker and its callout, and
 * GeographyFragmentTest.top returns whichever fragment ends up on top. rows reads the detail list
 * back as text, and nextStarted takes the next Intent Robolectric recorded. The one test runs its
 * steps in sequence, so each step starts from the screen the previous one left, and each back must
 * return to the detail before the next tap.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;

/** The place detail (PlaceFragment), opened from a map callout, run from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaceFragmentTest {

    /** Opens the map of 区立麹町小学校 from tab_4, taps its pin and the callout's information side. */
    static PlaceFragment openPlace(MainActivity activity) throws Exception {
        // The map has to be open first, because the "pin" and "tap button_right" commands act on
        // its marker and callout.
        PlaceMapFragmentTest.openShelterMap(activity);
        Launcher.command(activity, "pin 区立麹町小学校");
        Launcher.command(activity, "tap button_right");
        // Without this wait top may still return the map fragment, and the cast to PlaceFragment
        // fails.
        Launcher.waitFor(1500);
        return (PlaceFragment) GeographyFragmentTest.top(activity);
    }

    /** Each row of the detail list as "caption: value" (the title row as its value). */
    static List<String> rows(PlaceFragment place) {
        // The detail's list is taken to be the first child of list_layout; wrapping it in another
        // view would break this cast.
        AmazingListView list = (AmazingListView) ((android.view.ViewGroup) place.getView().findViewById(R.id.list_layout)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from on-screen children, so rows
            // scrolled out of view are still collected.
            View row = list.getAdapter().getView(i, null, list);
            TextView caption = (TextView) row.findViewById(R.id.title);
            String value = ((TextView) row.findViewById(R.id.description)).getText().toString();
            // A hidden caption marks the title row, which yields its bare value, e.g. "区立麹町小学校";
            // other rows yield text such as "住所: 東京都千代田区麹町2-8".
            rows.add(caption.getVisibility() == View.VISIBLE ? caption.getText() + ": " + value : value);
        }
        return rows;
    }

    static Intent nextStarted(MainActivity activity) {
        // Each call consumes one recorded Intent, so a second call for the same tap returns the
        // next launch or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theDetailShowsItsRowsAndEachRowAndButtonDoesItsJob() throws Exception {
        MainActivity activity = GeographyFragmentTest.openTab4();
        PlaceFragment place = openPlace(activity);

        assertEquals("区立麹町小学校", place.getNavigationTitleText());
        // The stand-in has no Street View imagery at any position.
        assertEquals(View.VISIBLE, place.getView().findViewById(R.id.place_google_street_view_not_available).getVisibility());
        assertEquals("[区立麹町小学校, 安全度: 風水害★★★ 津波★★★★ 標高28m , 収容人数: 約600人, ペット: 同行避難可（屋外）, "
                + "施設の種類: 指定避難所 小学校, 住所: 東京都千代田区麹町2-8, 電話番号: 03-3263-0028, 衛星電話: 080-1111-2201, "
                + "FAX: 03-3263-0029, ホームページ: https://api.kcv1.example/places/1310103.html, 設備: 毛布、飲料水、非常食、発電機]",
                rows(place).toString());

        // The satellite phone row dials the satellite phone.
        Launcher.command(activity, "tap 080-1111-2201");
        // A phone row asks for confirmation first; the dial Intent is recorded only after
        // phone_button is tapped.
        assertEquals("080-1111-2201 に電話をかけますか？", ((TextView) Launcher.find("phone_alert_body")).getText().toString());
        Launcher.command(activity, "tap phone_button");
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:080-1111-2201", dial.getDataString());

        // The homepage row opens the in-app BrowserFragment with the URL in its "url_string"
        // argument, not an external Intent.
        Launcher.command(activity, "tap https://api.kcv1.example/places/1310103.html");
        Launcher.waitFor(1000);
        BrowserFragment browser = (BrowserFragment) GeographyFragmentTest.top(activity);
        assertEquals("https://api.kcv1.example/places/1310103.html", browser.getArguments().getString("url_string"));
        Launcher.command(activity, "back");
        Launcher.waitFor(1000);
        // The detail is read again from the top of the stack after back, so later taps act on the
        // fragment that is showing.
        place = (PlaceFragment) GeographyFragmentTest.top(activity);

        // NaviCon: its own link when an app takes it, else the store's page of the app.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Search";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:jp.co.denso.navicon.view")), store);
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap navicon_button");
        assertEquals("market://search?q=pname:jp.co.denso.navicon.view", nextStarted(activity).getDataString());
        // With checks off every Intent resolves, so the app-scheme link is taken, carrying the
        // place's coordinates, encoded title and callback URL.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // right_button opens the sheet that holds navicon_button, so it has to be tapped again
        // before each try.
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap navicon_button");
        assertEquals("navicon://navicon.denso.co.jp/setPOI?ver=1.4&ll=35.684500,139.740800&appName=YOUR_NAVICON_APP_NAME"
                + "&title=%E5%8C%BA%E7%AB%8B%E9%BA%B9%E7%94%BA%E5%B0%8F%E5%AD%A6%E6%A0%A1&callURL=hinanjyojp%3A%2F%2Fnavicon%2F",
                nextStarted(activity).getDataString());

        // Safety enroll opens the safety modal over the tabs.
        Launcher.command(activity, "tap safety_enroll_button");
        Launcher.waitFor(500);
        // The safety form is added with the tag "modal"; the back that follows dismisses it before
        // the address step.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));
        Launcher.command(activity, "back");
        Launcher.waitFor(500);

        // The address row shows the place on the map in place of the detail.
        Launcher.command(activity, "tap 東京都千代田区麹町2-8");
        Launcher.waitFor(1500);
        PlaceMapFragment map = (PlaceMapFragment) GeographyFragmentTest.top(activity);
        assertEquals("区立麹町小学校", map.getNavigationTitleText());
        assertTrue(PlaceMapFragmentTest.markers(map.getMapView()).contains("区立麹町小学校"));
        Launcher.command(activity, "back");
        Launcher.waitFor(1000);
        // Because the map took the detail's place, one back lands on the GeographyFragment beneath
        // it, not on the detail.
        assertTrue(GeographyFragmentTest.top(activity) instanceof GeographyFragment);
    }
}
