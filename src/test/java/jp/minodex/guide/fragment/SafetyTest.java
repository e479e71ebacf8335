/*
 * Drives the app's Person Finder screens under Robolectric as a user would. Text commands go
 * through Launcher.command, which taps, types, scrolls, drags and waits, and small helpers read
 * back what the screen shows. StandIn answers the Person Finder requests and logs them. Each test
 * starts and resets it first and turns answering back on afterwards, so a posted record or a
 * silenced server never carries into the next test. The tests cover keyword and group-code search,
 * the report form from home and from a shelter, the profile from preferences, and a group-code
 * link.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.json.google.component.Note;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.guide.R;
import jp.minodex.guide.net.fetcher.SafetySearchFetcher;
import standin.StandIn;

/**
 * Safety search, report and profile (Person Finder), each reached from MainActivity's start as a
 * user does, against the stand-in server's Person Finder.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    /** The family name (group code) of the stand-in's second record, 佐藤 花子. */
    private static final String SATO_FAMILY = "3a7f0c2e9b1d4e5f8a6b7c8d9e0f1a2b";

    /**
     * Set by each UI test from Launcher.start and used by command, modal and noPhoto; the
     * Note-only test never sets it.
     */
    private MainActivity activity;

    /** The Person Finder holds its first records only (what an earlier test posted is forgotten). */
    @Before
    public void firstRecords() {
        // Started before the reset, so the reset acts on a running server and every test begins
        // with only the first records.
        StandIn.start();
        StandIn.reset();
    }

    @After
    public void answerAgain() {
        // Runs even after a failing test, so one that called setAnswering(false) cannot leave
        // later tests without answers.
        StandIn.setAnswering(true);
    }

    @Test
    public void aNoteWhoseLocationIsNoLatLngPairIsSkipped() {
        // This note's location is a numeric "lat,lng" pair and parses to a LatLng.
        Note kojimachi = new Note();
        kojimachi.setLastKnownLocation("35.684500,139.740800");
        // This note holds words where the pair should be, so Person must skip it rather than fail;
        // the result below comes from the numeric note.
        Note words = new Note();
        words.setLastKnownLocation("東京駅,丸の内");
        Person person = new Person();
        person.setNotes(Arrays.asList(kojimachi, words));
        assertEquals(new LatLng(35.6845, 139.7408), person.getLastKnownLocation());
    }

    @Test
    public void searchListsPersonsAndOpensTheirDetailAndTrail() throws Exception {
        activity = Launcher.start();
        UserDefaults.getInstance().setSafetyGroupCode(SATO_FAMILY);
        openSafetySearch();
        // Counted after the screen is open, so the comparison below sees only what the
        // empty-keyword tap sends, which must be nothing and no toast.
        int requests = StandIn.requests().size();

        command("tap search_by_keyword_button");
        assertEquals("an empty keyword asks nothing", requests, StandIn.requests().size());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A keyword matching no record ends in the no-result toast rather than an empty list.
        command("type edit 該当者なし");
        command("tap search_by_keyword_button");
        assertEquals(activity.getString(R.string.safety_search_no_result), ShadowToast.getTextOfLatestToast());

        // One katakana character shared by both records' readings, so both rows are listed.
        command("type edit ウ");
        command("tap search_by_keyword_button");
        command("wait 1000");
        // A row with an age reads "<age>歳・<sex>" and then a timestamp line in the yyyy-MM-dd
        // HH:mm:ss(JST) form; a row without an age starts with the sex alone.
        assertTrue(description("山田 太郎（ヤマダ タロウ）").matches("42歳・男性\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\(JST\\)"));
        assertTrue(description("佐藤 花子（サトウ ハナコ）").startsWith("女性\n"));
        // noPhoto compares bitmaps, so a loaded photo and the placeholder image are told apart by
        // their pixels.
        assertFalse("the photo", noPhoto("山田 太郎（ヤマダ タロウ）"));
        assertTrue(noPhoto("佐藤 花子（サトウ ハナコ）"));

        // On the detail screen the title row is reused, and its second line now names who
        // registered the person.
        command("tap 山田 太郎（ヤマダ タロウ）");
        assertEquals("登録者：山田 花子", description("山田 太郎（ヤマダ タロウ）"));
        assertFalse(noPhoto("山田 太郎（ヤマダ タロウ）"));
        assertEquals("42", description("年齢"));
        // Lower rows are brought into view before the helpers look them up by title.
        command("scroll 状況");
        assertEquals("無事です\n\n千代田区役所に避難しています。", description("状況"));
        assertEquals("麹町小学校に移動しました。", description("メッセージ"));
        assertEquals("35.684500,139.740800", description("最後にいた場所"));

        // Opens the trail map; the wait lets the markers and the line be added.
        command("tap 最後にいた場所");
        command("wait 1500");
        GoogleMap map = ((CoreMapView) Launcher.find("map")).getMap();
        List<Marker> pins = map.getMarkers();
        // The trail has two pins, the last one titled with the last place seen, joined by one
        // two-point polyline.
        assertEquals(2, pins.size());
        assertEquals("最後にいた場所", pins.get(1).getTitle());
        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getPoints().size());
        // The callout for the last-place pin shows that marker's snippet as its text.
        assertEquals(pins.get(1).getSnippet(), calloutText("最後にいた場所"));
        // Selecting the other pin by its title must open its own callout too.
        command("pin " + pins.get(0).getTitle());
        command("wait 1000");
        assertNotNull(calloutText(pins.get(0).getTitle()));

        // Two backs: map to detail, then detail to the result list, whose navigation title is
        // checked below.
        command("tap left_button");
        command("tap left_button");
        assertEquals("the list again", "検索結果", ((TextView) Launcher.find("navigation_title").findViewById(R.id.title)).getText().toString());

        // Family search: only the family with the saved group code.
        command("tap left_button");
        // The family search screen shows the group code saved before the search screen was opened.
        assertEquals(SATO_FAMILY, ((TextView) Launcher.find("group_code_view")).getText().toString());
        command("tap search_by_group_code_button");
        command("wait 1000");
        // rows counts rows holding either reading, so 1 means one family member is listed and the
        // other person is not.
        assertEquals(1, rows("ヤマダ", "サトウ"));
        assertTrue(Launcher.screen().contains("佐藤 花子（サトウ ハナコ）"));

        // The family filter itself: of the persons found for the code, only that family's stay.
        command("tap left_button");
        // The fetcher is fed an answer directly with isGroupCode set. The first person carries the
        // code as family_name. The second has it only inside the full name, and must be dropped
        // because the filter reads family_name and not any text.
        SafetySearchFetcher fetcher = new SafetySearchFetcher(modal());
        fetcher.isGroupCode = true;
        fetcher.fetchSuccess("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pfif:pfif xmlns:pfif=\"http://zesty.ca/pfif/1.4\">"
                + "<pfif:person><pfif:full_name>佐藤 次郎</pfif:full_name><pfif:family_name>" + SATO_FAMILY + "</pfif:family_name></pfif:person>"
                + "<pfif:person><pfif:full_name>他人 " + SATO_FAMILY + "</pfif:full_name></pfif:person></pfif:pfif>");
        // Gives the list time to show the filtered result before the screen dump is checked.
        command("wait 500");
        assertTrue(Launcher.screen().contains("佐藤 次郎"));
        assertFalse(Launcher.screen().contains("他人"));
    }

    @Test
    public void reportFromHomeAsksForTheProfileFirstAndIsFoundByNameAndFamily() throws Exception {
        activity = Launcher.start();
        command("tap tab_3");
        // The home tab needs time to load before its enroll button can be found.
        command("wait 2000");

        command("tap safety_enroll_button");
        // With no names stored, the enroll button opens the profile form instead of the report.
        assertNotNull("no names stored: the profile first", Launcher.find("family_name"));
        type("family_name", "鈴木");
        type("given_name", "一郎");
        type("alternate_family_name", "スズキ");
        type("alternate_given_name", "イチロウ");
        command("tap gender_male");
        command("tap create_group_code_button");
        // The code the create button must show is AppUtil.MD5000 of the stored UUID, so the same
        // input always gives the same code.
        String code = AppUtil.MD5000(UserDefaults.getInstance().getUUID());
        assertEquals(code, ((TextView) Launcher.find("group_code_view")).getText().toString());
        // Done saves the profile and moves on to the report form.
        command("tap right_button");

        // The report joins the names with ASCII parentheses, while the search list uses full-width
        // ones.
        assertEquals("鈴木 一郎(スズキ イチロウ)", rowValue("name"));
        command("tap 編集"); // the profile from the report screen, and back to the report
        type("given_name", "一朗");
        command("tap right_button");
        // With no place chosen, the report uses the current position, and the section header says
        // so.
        assertEquals("登録する位置：現在地", text("section_view"));
        assertEquals("鈴木 一朗(スズキ イチロウ)", rowValue("name"));
        assertEquals("男性", rowValue("gender"));
        assertEquals("35.681200,139.767100", rowValue("location"));
        // Dragging the picker by -200 moves it to a later choice, and close writes that choice
        // into the row; the expiry picker below works the same way.
        command("tap state");
        command("drag picker -200");
        command("tap close_button");
        assertEquals("けがをしています", rowValue("state"));
        command("tap expiry");
        command("drag picker -200");
        command("tap close_button");
        assertEquals("180日間", rowValue("expiry"));
        ((EditText) Launcher.find("free_text")).setText("駅の西口にいます");
        command("tap send_button");
        command("wait 1500");
        // A successful send shows the finished toast, closes the report and leaves a write POST in
        // StandIn's log.
        assertEquals(activity.getString(R.string.safety_enroll_did_finish_sending_pfif), ShadowToast.getTextOfLatestToast());
        assertNull("the report closed", modal());
        assertTrue(StandIn.requests().contains("POST https://google.org/personfinder/japan/api/write?key=PERSON_FINDER_API_KEY"));

        // The new record is found by the group code created above, and its detail joins state and
        // free text with a blank line.
        openSafetySearch();
        command("tap search_by_group_code_button");
        command("wait 1000");
        command("tap 鈴木 一朗（スズキ イチロウ）");
        assertEquals("男性", description("性別"));
        command("scroll 状況");
        assertEquals("けがをしています\n\n駅の西口にいます", description("状況"));
        assertEquals("35.681200,139.767100", description("最後にいた場所"));
        command("tap right_button");
        openSafetySearch();
        // Searching by the edited given name finds exactly one row, so the edit reached the
        // server.
        command("type edit 一朗");
        command("tap search_by_keyword_button");
        command("wait 1000");
        assertEquals(1, rows("イチロウ"));

        // The user leaves a report while it is sent: it is still sent, and its answer closes nothing more.
        command("tap right_button");
        command("tap safety_enroll_button");
        String write = "POST https://google.org/personfinder/japan/api/write?key=PERSON_FINDER_API_KEY";
        // Earlier writes are counted first, so the check below sees exactly the one from this
        // send.
        int writes = Collections.frequency(StandIn.requests(), write);
        // Clicked directly rather than through command, so back runs at once while the request is
        // still in flight.
        Launcher.find("send_button").performClick();
        command("back");
        command("wait 1500");
        // The late answer neither reopens nor closes anything: no modal, one more write, and the
        // home screen's enroll button is still there.
        assertNull(modal());
        assertEquals(writes + 1, Collections.frequency(StandIn.requests(), write));
        assertNotNull(Launcher.find("safety_enroll_button"));
    }

    @Test
    public void reportFromAPlaceCarriesItsStateAndPositionAndAFailedSendSaysSo() throws Exception {
        activity = Launcher.start();
        // With both names already stored, the enroll button opens the report directly, without the
        // profile step.
        UserDefaults.getInstance().setSafetyFamilyName("高橋");
        UserDefaults.getInstance().setSafetyGivenName("花");
        // Walks from the place tab down to a shelter, waiting after each step for the next list to
        // load.
        for (String step : new String[] {"tap tab_4", "tap 東京都", "tap 千代田区", "tap 区立麹町小学校"}) {
            command(step);
            command("wait 1000");
        }
        // Selects the shelter's pin, opens its detail from the callout, and starts a report from
        // there.
        command("pin 区立麹町小学校");
        command("tap button_right");
        command("wait 1000");
        command("tap safety_enroll_button");

        // From a shelter, the position section names the shelter's position, and state is
        // prefilled with the shelter.
        assertEquals("登録する位置：避難所の位置", text("section_view"));
        assertEquals("区立麹町小学校に避難しています", rowValue("state"));
        // The state row has no disclosure indicator, which marks the prefilled state as fixed.
        assertEquals(View.GONE, Launcher.find("state").findViewById(R.id.accessory_disclosure_indicator).getVisibility());
        // With no gender stored, the screen dump has no gender row at all.
        assertFalse("the gender row is hidden with no gender stored", Launcher.screen().contains("#gender"));
        String position = rowValue("location");
        // The shelter's position, not the current one checked in the home report.
        assertTrue(position, position.matches("35\\.\\d+,139\\.\\d+") && !position.equals("35.681200,139.767100"));

        // With the server silent, the send shows the error toast, and the report stays open for
        // another try.
        StandIn.setAnswering(false);
        command("tap send_button");
        command("wait 1500");
        assertEquals(activity.getString(R.string.safety_enroll_error_on_sending_pfif), ShadowToast.getTextOfLatestToast());
        assertTrue("the report stays open", modal() instanceof SafetyEnrollFragment);

        StandIn.setAnswering(true);
        command("tap send_button");
        command("wait 1500");
        assertEquals(activity.getString(R.string.safety_enroll_did_finish_sending_pfif), ShadowToast.getTextOfLatestToast());
        openSafetySearch();
        command("type edit 高橋");
        command("tap search_by_keyword_button");
        command("wait 1000");
        command("tap 高橋 花");
        command("scroll 状況");
        assertEquals("区立麹町小学校に避難しています", description("状況"));
        // The detail prints the position with %f, which gives six decimals, so the expected text
        // reformats the sent numbers the same way; for example "35.6845" reads "35.684500".
        String[] sent = position.split(",");
        assertEquals(String.format("%f,%f", Double.valueOf(sent[0]), Double.valueOf(sent[1])), description("最後にいた場所"));
    }

    @Test
    public void profileFromPreferencesNeedsBothNamesAndSharesItsGroupCode() throws Exception {
        activity = Launcher.start();
        // The code this device would create, derived from the stored UUID.
        String code = AppUtil.MD5000(UserDefaults.getInstance().getUUID());
        UserDefaults.getInstance().setSafetyGroupCode(SATO_FAMILY); // a code received earlier
        openProfileFromPreferences();

        // Cancel on the overwrite question keeps the code received earlier.
        command("tap create_group_code_button");
        command("tap cancel_button");
        assertEquals(SATO_FAMILY, UserDefaults.getInstance().getSafetyGroupCode());
        // Change replaces it with this device's code, both stored and shown.
        command("tap create_group_code_button");
        command("tap change_button");
        assertEquals(code, UserDefaults.getInstance().getSafetyGroupCode());
        assertEquals(code, text("group_code_view"));
        command("tap ok_button");
        // OK on the alert closes the whole profile.
        assertNull("the overwritten alert's OK closes the profile", modal());

        openProfileFromPreferences();
        // Sending the code stays disabled until both names are filled in.
        assertFalse(Launcher.find("send_group_code_button").isEnabled());
        command("tap right_button");
        assertTrue("Done does nothing with no names", modal() instanceof SafetyEditFragment);
        type("family_name", "田中");
        command("tap right_button");
        assertTrue("nor with one", modal() instanceof SafetyEditFragment);
        type("given_name", "実");
        assertTrue(Launcher.find("send_group_code_button").isEnabled());

        command("tap send_group_code_button");
        // The send button starts a chooser wrapping an HTML ACTION_SEND. Its body must begin with
        // "family given" and contain the group code.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals(activity.getString(R.string.safety_edit_title_for_mail_composer), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("田中 実") && body.contains(code));

        // Each pair holds a button id and the URL prefix the in-app browser must open; prefixes
        // because a language part follows.
        String[][] pages = {
                {"about_group_code_button", "file:///android_asset/group_code.html"},
                {"safety_edit_link_google_person_finder", "https://google.org/personfinder/japan?lang="},
                {"safety_edit_link_about_google_person_finder", "https://support.google.com/personfinder/?hl="},
                {"safety_edit_link_google_term_of_use", "https://www.google.com/intl/"}};
        for (String[] page : pages) {
            command("tap " + page[0]);
            WebView browser = (WebView) Launcher.find("main_view");
            assertTrue(browser.getOriginalUrl(), browser.getOriginalUrl().startsWith(page[1]));
            // Only the bundled asset page's title is checked.
            if (page[0].equals("about_group_code_button")) {
                assertEquals("グループコードについて", browser.getTitle());
            }
            command("tap left_button");
            // Back from each page must land on the profile with the browser view gone, so the next
            // link starts from the same screen.
            assertTrue("back on the profile", modal() instanceof SafetyEditFragment && !Launcher.screen().contains("main_view"));
        }

        // Done with both names closes the profile and stores them.
        command("tap right_button");
        assertNull(modal());
        assertEquals("田中", UserDefaults.getInstance().getSafetyFamilyName());
        assertEquals("実", UserDefaults.getInstance().getSafetyGivenName());
    }

    @Test
    public void groupCodeLinkOpensTheProfileWithThatCodeOnce() throws Exception {
        // A link carrying the Sato group code as its code parameter, aimed at MainActivity by
        // setClass.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hinanjyojp://safety?code=" + SATO_FAMILY + "&from=x&app=jcdatakcv1"));
        link.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        activity = Launcher.start(link);
        command("back"); // the boot's notice over it
        assertTrue(Launcher.screen(), modal() instanceof SafetyEditFragment);
        // Change takes the code from the link into UserDefaults.
        command("tap change_button");
        assertEquals(SATO_FAMILY, UserDefaults.getInstance().getSafetyGroupCode());
        command("tap ok_button");
        assertNull(modal());

        // A full stop-and-restart cycle keeps the same intent, and the profile must not open a
        // second time.
        Launcher.controller.pause().stop().restart().start().resume();
        command("wait 3000");
        command("back"); // the boot's notice
        assertFalse("once", modal() instanceof SafetyEditFragment);
        assertFalse(Launcher.screen().contains("change_button"));
    }

    // ---- helpers: what the screen shows, reached as a user does ----

    private String command(String command) throws Exception {
        // Returns whatever Launcher.command returns; every test step goes through it so the
        // activity is always passed.
        return Launcher.command(activity, command);
    }

    /**
     * Search is reached through the third tab's safety search and its Person Finder button, as a
     * user would.
     */
    private void openSafetySearch() throws Exception {
        command("tap tab_3");
        command("tap safety_search_button");
        command("tap google_person_finder_button");
    }

    /**
     * The profile is reached through the settings item on the third tab.
     */
    private void openProfileFromPreferences() throws Exception {
        command("tap tab_3");
        command("tap 設定");
        command("tap pref_safety");
    }

    /** The screen shown over the tabs (tag "modal"), or null. */
    private Fragment modal() {
        // Null when no screen is shown over the tabs, which the tests use to tell that a screen
        // has closed.
        return activity.getSupportFragmentManager().findFragmentByTag("modal");
    }

    /** Types into the text field of the form row with the given id. */
    private static void type(String row, String words) {
        ((EditText) Launcher.find(row).findViewById(R.id.edit)).setText(words);
    }

    private static String text(String id) {
        // For plain TextViews found by id; form rows use rowValue instead.
        return ((TextView) Launcher.find(id)).getText().toString();
    }

    /** The value shown in the form row with the given id. */
    private static String rowValue(String row) {
        // Form rows keep their value in a child description view, not in the row itself.
        return ((TextView) Launcher.find(row).findViewById(R.id.description)).getText().toString();
    }

    /** The second line of the shown list row whose first line is the given title. */
    private static String description(String title) {
        // The title view's parent is the row, and the row's description child holds the second
        // line.
        return ((TextView) ((View) Launcher.find(title).getParent()).findViewById(R.id.description)).getText().toString();
    }

    /** Whether the shown list row with the given title shows the "no photo" image. */
    private boolean noPhoto(String title) {
        // The image sits two levels above the title, on the row's root.
        ImageView image = (ImageView) ((View) Launcher.find(title).getParent().getParent()).findViewById(R.id.image);
        // Bitmaps are compared by pixels with sameAs, because the row's drawable is not the same
        // object as the resource. Both drawables must be BitmapDrawables, or the casts throw.
        BitmapDrawable none = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.safety_result_no_photo);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(none.getBitmap());
    }

    /** The description of the shown map callout whose title is the given one. */
    private static String calloutText(String title) {
        View callout = (View) Launcher.find(title).getParent();
        return ((TextView) callout.findViewById(R.id.description)).getText().toString();
    }

    /** How many shown list rows hold one of the texts. */
    private static int rows(String... texts) {
        int count = 0;
        // Works on the screen dump line by line; only lines marked "#title" are rows.
        for (String line : Launcher.screen().split("\n")) {
            for (String text : texts) {
                if (line.contains("#title") && line.contains(text)) {
                    count++;
                    // Stops at the first matching text, so a row holding several of the texts
                    // still counts once.
                    break;
                }
            }
        }
        return count;
    }
}
