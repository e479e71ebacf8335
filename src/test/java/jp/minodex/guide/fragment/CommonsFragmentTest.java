/*
 * Exercises the disaster information tab through Launcher commands, reading what its lists show as
 * text and checking which URLs were requested. start opens the app at a fixed location and closes
 * any modal. top, list and rows then read the screen on top of tab_2, flattening each row's
 * visible texts into one string. The tests cover the category index on both switches, details,
 * history paged by the settings limit, other areas read from cached answers, translation toggles,
 * refetching after the network returns or the fix changes, the offline and failure panels, and a
 * parcel round trip of Commons. answerAgain restores answering and the limit 25 after each test.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.guide.R;
import jp.minodex.guide.db.Geography;
import standin.StandIn;

/** The disaster information tab (tab_2), each job run from MainActivity's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonsFragmentTest {

    @After
    public void answerAgain() {
        StandIn.setAnswering(true);
        UserDefaults.getInstance().setLimit(25);
    }

    /** Starts the app, closes the notice the start shows and gives the fix the tab needs. */
    static MainActivity start() throws Exception {
        MainActivity activity = Launcher.start();
        // The fix is set before the tab is opened, because the index URL is built from the
        // prefecture and city for that location.
        Launcher.command(activity, "fix 35.6812 139.7671");
        // Back is pressed until no modal is left, since more than one may be stacked at start.
        while (activity.getSupportFragmentManager().findFragmentByTag("modal") != null) {
            Launcher.command(activity, "back");
        }
        return activity;
    }

    static Fragment top(MainActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_2");
        // Reads the fragment in the container of tab_2's child fragment manager. The container id
        // comes from the kcv1 R, not the guide R.
        return container.getChildFragmentManager().findFragmentById(jp.ixsavel.kcv1.R.id.container);
    }

    /** The list the screen on top of tab_2 shows. */
    static ListView list(MainActivity activity) {
        ViewGroup layout = (ViewGroup) top(activity).getView().findViewById(R.id.list_layout);
        // The list is taken as the last child of list_layout. The pause and resume checks below
        // make sure only one child is ever there.
        return (ListView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** Each row of that list as the texts it shows, joined by " / ". */
    static List<String> rows(MainActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        // getView(i, null, list) builds each row afresh from the adapter, so rows that are
        // scrolled off screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), b);
            rows.add(b.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder b) {
        // Views that are invisible or gone are skipped together with all their children, and empty
        // TextViews add nothing. For example, a title "イベント" followed by "防災フェア開催" gives "イベント /
        // 防災フェア開催".
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(b.length() > 0 ? " / " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The index of the first row that shows the text. */
    static int row(MainActivity activity, String text) {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        // The failure message lists every row, so a missing text can be told apart from a
        // misordered one.
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Scrolls the row into view and taps it. */
    static void tapRow(MainActivity activity, int position) throws Exception {
        ListView list = list(activity);
        // setSelection scrolls the row into view. A ListView's children are only the visible rows,
        // so the child index is position minus the first visible position: row 12 with row 10
        // first is child 2.
        list.setSelection(position);
        Launcher.waitFor(200);
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        Launcher.waitFor(1500);
    }

    static boolean requested(String part) throws Exception {
        for (String request : StandIn.requests()) {
            // Requests are percent-decoded before matching, so parts with Japanese path segments
            // can be given as plain text.
            if (URLDecoder.decode(request, "UTF-8").contains(part)) {
                return true;
            }
        }
        return false;
    }

    static String navigationTitle(MainActivity activity) {
        View navigation = top(activity).getView().findViewById(R.id.navigation);
        return ((TextView) navigation.findViewById(R.id.navigation_title).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listShowsTheIndexOfThePlacePerCategoryOnBothSwitches() throws Exception {
        MainActivity activity = start();
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);

        // The prefecture and city in the URL come from the fix set in start.
        assertTrue(requested("/push-api/v/1/index/prefecture/東京都/city/千代田区"));
        List<String> rows = rows(activity);
        assertEquals("Lアラートについて", rows.get(0));
        assertEquals("避難勧告・指示 / 高齢者等避難 / 神田川の水位が上昇しています。高齢者など避難に時間のかかる方は避難を始めてください。", rows.get(1));
        assertEquals("過去の情報", rows.get(2));
        // The "Event" section lists its item (its getter once did not match the category's name).
        int event = row(activity, "イベント");
        assertEquals("イベント / 防災フェア開催 / 非常食の試食や起震車体験ができます。", rows.get(event));
        // A category with no item: one "no data" row, then the history row.
        int none = row(activity, "国民保護情報");
        assertEquals("国民保護情報 / 現在、発表されている情報はありません", rows.get(none));
        assertEquals("過去の情報", rows.get(none + 1));

        Launcher.command(activity, "tap button_jmx");
        rows = rows(activity);
        assertTrue(rows.get(0), rows.get(0).startsWith("気象特別警報・警報・注意報 / 大雨注意報（第31報）"));
        // The index on the jmx switch ends its warnings with a row for other areas at position 5,
        // and it has no L alert row.
        assertEquals("他の地域の情報", rows.get(5));
        assertFalse(rows.contains("Lアラートについて"));

        Launcher.command(activity, "tap button_l_alert");
        Launcher.command(activity, "tap Lアラートについて");
        assertTrue(top(activity) instanceof BrowserFragment);
        assertEquals("Lアラートについて", navigationTitle(activity));
        assertEquals("file:///android_asset/en/lalert_caution.html", ((android.webkit.WebView) Launcher.find("main_view")).getUrl());
    }

    @Test
    public void aTappedItemOpensItsDetail() throws Exception {
        MainActivity activity = start();
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);
        // Paused and resumed, the list and then the detail each show one list, not another on top.
        Launcher.controller.pause().resume();
        Launcher.waitFor(1500);
        // After a pause and resume, list_layout must still hold exactly one list, not a second one
        // added on top.
        assertEquals(1, ((ViewGroup) top(activity).getView().findViewById(R.id.list_layout)).getChildCount());
        Launcher.command(activity, "tap 高齢者等避難");

        assertTrue(top(activity) instanceof CommonsDetailFragment);
        assertEquals("高齢者等避難", navigationTitle(activity));
        String detail = rows(activity).get(0);
        assertTrue(detail, detail.startsWith("高齢者等避難 / 東京都千代田区 避難情報 / 神田川の水位が上昇しています。"));
        assertTrue(detail, detail.contains("開設避難所：区立麹町小学校"));
        Launcher.controller.pause().resume();
        assertEquals(1, ((ViewGroup) top(activity).getView().findViewById(R.id.list_layout)).getChildCount());
    }

    @Test
    public void historyIsPagedByTheSettingsLimitAndAnEmptyAnswerGivesOneNoDataRow() throws Exception {
        MainActivity activity = start();
        // The limit from the settings becomes the page size in the history URL and caps the rows
        // at 3.
        UserDefaults.getInstance().setLimit(3); // as chosen in the settings
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);

        // Adding 1 selects the row after the item, which in the index layout is that category's
        // history row.
        tapRow(activity, row(activity, "総合防災訓練のお知らせ（第1報）") + 1);
        assertTrue(top(activity) instanceof CommonsMoreFragment);
        assertTrue(requested("/category/GeneralInformation/page/1/limit/3"));
        List<String> rows = rows(activity);
        assertEquals(3, rows.size());
        assertEquals("総合防災訓練のお知らせ（第5報） / 今週末に区内一斉の総合防災訓練を行います。", rows.get(0));

        Launcher.command(activity, "tap 総合防災訓練のお知らせ（第4報）");
        assertTrue(top(activity) instanceof CommonsDetailFragment);
        assertTrue(rows(activity).get(0).startsWith("総合防災訓練のお知らせ（第4報） / "));

        // The first back leaves the detail and the second leaves the history, returning to the
        // index.
        Launcher.command(activity, "back");
        Launcher.command(activity, "back");
        tapRow(activity, row(activity, "国民保護情報") + 1);
        assertTrue(requested("/category/CivilProtection/page/1/limit/3"));
        // An empty history answer is shown as the single no-data row.
        assertEquals(List.of("現在、発表されている情報はありません"), rows(activity));
    }

    @Test
    public void otherAreasGoFromPrefecturesToCitiesToTheirWarningsFromTheCachedAnswers() throws Exception {
        MainActivity activity = start();
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);
        Launcher.command(activity, "tap button_jmx");
        Launcher.command(activity, "scroll 他の地域の情報");
        Launcher.command(activity, "tap 他の地域の情報");
        Launcher.waitFor(1000);

        assertTrue(top(activity) instanceof CommonsOtherLocalFragment);
        assertTrue(rows(activity).contains("東京都"));
        // The other areas answer is stored in the Geography table under its URL. Exactly one row
        // is expected, so fetching again must not add a duplicate.
        List<Geography> cached = new Select().from(Geography.class)
                .where("url = ?", "https://api.kcv1.example/push-api/v/1/local/index").execute();
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).result.contains("\"name\":\"東京都\""));

        Launcher.command(activity, "tap 東京都");
        Launcher.waitFor(1000);
        assertEquals("東京都", navigationTitle(activity));
        assertTrue(rows(activity).contains("中央区"));

        Launcher.command(activity, "tap 中央区");
        Launcher.waitFor(1000);
        assertTrue(top(activity) instanceof CommonsMoreFragment);
        assertTrue(requested("/prefecture/東京都/city/中央区/category/WeatherEmergencyWarningsAndWarningsAndAdvisories/page/1/limit/25"));
        assertEquals("大雨警報（第7報） / 中央区に大雨警報（浸水害）が発表されています。", rows(activity).get(0));

        // Back at the list with no host answering, the prefectures are read back from the table.
        for (int i = 0; i < 3; i++) {
            Launcher.command(activity, "back");
        }
        // With answering off, the prefectures can only come from the cached Geography row.
        StandIn.setAnswering(false);
        Launcher.command(activity, "scroll 他の地域の情報");
        Launcher.command(activity, "tap 他の地域の情報");
        Launcher.waitFor(1000);
        assertTrue(top(activity) instanceof CommonsOtherLocalFragment);
        assertTrue(rows(activity).contains("東京都"));
    }

    @Test
    public void translateTogglesTheListTheHistoryAndTheDetail() throws Exception {
        MainActivity activity = start(); // the host's locale is English
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);

        Launcher.command(activity, "tap Translate");
        Launcher.waitFor(1000);
        // Translated text is expected to begin with "[en] "; tapping Original restores the
        // untranslated text.
        assertTrue(rows(activity).get(1).contains("[en] 高齢者等避難"));
        Launcher.command(activity, "tap Original");
        assertTrue(rows(activity).get(1).contains(" / 高齢者等避難 / "));

        // Row 2 is the first category's history row, so translation is checked on the history list
        // next.
        tapRow(activity, 2);
        Launcher.command(activity, "tap Translate");
        Launcher.waitFor(1000);
        assertTrue(rows(activity).get(0).startsWith("[en] 高齢者等避難 / [en] 神田川"));

        Launcher.command(activity, "tap 高齢者等避難");
        assertTrue(top(activity) instanceof CommonsDetailFragment);
        assertTrue(rows(activity).get(0).startsWith("高齢者等避難 / "));
        Launcher.command(activity, "tap Translate");
        Launcher.waitFor(1000);
        assertTrue(rows(activity).get(0).startsWith("[en] 高齢者等避難 / [en] 東京都千代田区 避難情報 / [en] 神田川"));
        Launcher.command(activity, "tap Original");
        assertTrue(rows(activity).get(0).startsWith("高齢者等避難 / 東京都千代田区 避難情報 / "));
    }

    @Test
    public void touchingTheTabAfterTheNetworkReturnsOrANewFixFetchesTheListAgain() throws Exception {
        MainActivity activity = start();
        // The tab is opened while the network is off, and the network comes back during the wait.
        Launcher.command(activity, "network off");
        Launcher.command(activity, "tap tab_2");
        Launcher.command(activity, "network on");
        Launcher.waitFor(2000);
        // Leaving the tab and touching it again is what makes it fetch again, here after the
        // network has returned.
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);
        assertEquals("避難勧告・指示 / 高齢者等避難 / 神田川の水位が上昇しています。高齢者など避難に時間のかかる方は避難を始めてください。", rows(activity).get(1));

        // A new fix must lead to a new index request for the new prefecture and city when the tab
        // is touched again.
        Launcher.command(activity, "fix 35.3192 139.5467");
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1500);
        assertTrue(requested("/push-api/v/1/index/prefecture/神奈川県/city/鎌倉市"));
        assertEquals("避難勧告・指示 / 緊急安全確保 / 津波が到達するおそれがあります。海岸付近の方は直ちに高い場所へ避難してください。", rows(activity).get(1));
    }

    @Test
    public void offlineTheListShowsTheOfflinePanel() throws Exception {
        MainActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, and the broadcast tells the app before
        // the tab opens.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Launcher.waitFor(500);
        Launcher.command(activity, "tap tab_2");

        ViewGroup root = (ViewGroup) top(activity).getView();
        // The offline panel is taken as the last child of the top screen's root view.
        View panel = root.getChildAt(root.getChildCount() - 1);
        assertEquals("防災情報", ((TextView) panel.findViewById(R.id.title)).getText().toString());
        StringBuilder shown = new StringBuilder();
        texts(panel, shown);
        assertTrue(shown.toString(), shown.toString().contains(activity.getString(R.string.app_offline)));
        // No request to the index API may be made while offline.
        assertFalse(requested("/push-api/"));
    }

    @Test
    public void aFailedReverseGeocodeShowsTheFailurePanel() throws Exception {
        MainActivity activity = start();
        // With nothing answering, the reverse geocode fails, so the failure image shows and the
        // list stays empty.
        StandIn.setAnswering(false);
        Launcher.command(activity, "tap tab_2");
        Launcher.waitFor(1000);

        ImageView image = (ImageView) Launcher.find("error_image");
        assertEquals(R.drawable.failed_reverse_geocoding, Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void aCommonsWithAttachmentsSurvivesItsScreensArguments() {
        // Two empty attachment objects are enough to check that the attachments list survives the
        // round trip.
        Commons commons = new Gson().fromJson("{\"id\":\"1001\",\"pn_title\":\"高齢者等避難\",\"attachments\":[{},{}]}", Commons.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("commons", commons);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 after writing so it is read from the start. It is read with
        // the Commons class loader so the Parcelable can be rebuilt, then recycled.
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(Commons.class.getClassLoader());
        parcel.recycle();

        Commons back = restored.getParcelable("commons");
        assertEquals("高齢者等避難", back.getPn_title());
        assertEquals(2, back.getAttachments().size());
    }
}
