/*
 * Boots tab_1 and checks what the CMS chain produces: the tabs for the chosen area, and the
 * migration notice in the modal slot. It covers the first-boot help and the logout offer on the
 * fourth title tap, the password form with its stored password, and a push that opens a category
 * page with a group open. Tests that need a clean start call Launcher.newProcess and set AppConfig
 * and the JCC defaults before launching. StandIn decides whether the CMS demands a password, and
 * the @After hook resets that so later tests boot without the form.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.guide.gcm.GCMDialogActivity;
import jp.minodex.jcc.JCCScreen;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * tab_1 at boot: the CMS chain (check auth, area setting, links, icons, web tabs) and its tabs, the
 * password form, the migration notice, the first-boot help and the logout, and a push that opens a
 * category page.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCPageFragmentTest {

    @After
    public void askForNoPassword() {
        // Resets the password requirement even when a test fails, so the next test boots without
        // the form.
        StandIn.setCmsPasswordRequired(false);
    }

    @Test
    public void bootShowsTheTabsOfTheChosenArea() throws Exception {
        Launcher.newProcess();
        // With no main activity stored and the application set as broadcast context, this boot
        // starts from a clean AppConfig.
        AppConfig.getInstance().setMainActivity(null);
        AppConfig.getInstance().setBroadcastRecieverContext(RuntimeEnvironment.getApplication());
        // 麹町地区: its own category (地区の情報) is listed too.
        JCCUserDefaults.getInstance().setJCCUserArea(1);

        MainActivity activity = Launcher.start();
        // The tab strip is the first child of the tabs view, and it is polled for up to 100 × 100
        // ms until the tabs exist.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < 100 && tabs.getChildCount() == 0; i++) {
            Launcher.waitFor(100);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Area 1 adds 地区の情報 between ごみ・リサイクル and 区のホームページ. The password test, which sets no area,
        // sees the same list without it.
        assertEquals(Arrays.asList("お知らせ", "防災マップ", "防災", "ごみ・リサイクル", "地区の情報", "区のホームページ",
                activity.getString(R.string.jcc_link_title), activity.getString(R.string.jcc_preference_user_area_title)), titles);
    }

    @Test
    public void theMigrationNoticeShowsAtBootAndBackClosesIt() throws Exception {
        MainActivity activity = Launcher.start();

        // The notice is held as the fragment under MODAL_TAG, and Back removes it from there.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODAL_TAG) instanceof JCCMigrationInfoFragment);
        assertTrue(Launcher.screen().contains("Local news is now available"));

        Launcher.command(activity, "back");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODAL_TAG));
        assertFalse(Launcher.screen().contains("Local news is now available"));
        // Closing the notice raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theFirstBootShowsTheHelpAndFourTapsOfferTheLogout() throws Exception {
        Launcher.newProcess();
        AppConfig.getInstance().setBroadcastRecieverContext(RuntimeEnvironment.getApplication());
        JCCUserDefaults.getInstance().setJCCAuthenticatePassword("chiyoda-bousai"); // from an earlier login
        MainActivity activity = JCCScreen.start();

        // The help gallery holds a single page.
        assertEquals(1, ((android.widget.Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount());
        Launcher.command(activity, "tap close_button");
        assertNull(activity.findViewById(R.id.gallery));
        // After the help is closed, the first-boot flag reads true.
        assertTrue(UserDefaults.getInstance().getHelpOnFirstBoot());

        View title = JCCScreen.top(activity).getView().findViewById(R.id.navigation_title);
        // Three taps through the navigation title bring no OK button; only the fourth does.
        for (int i = 0; i < 3; i++) {
            JCCScreen.tapThrough(title);
        }
        assertNull(activity.findViewById(R.id.ok_button));
        JCCScreen.tapThrough(title);
        Launcher.command(activity, "tap ok_button");

        assertNull(activity.findViewById(R.id.ok_button));
        // Confirming clears the stored password and shows the logout toast.
        assertNull(JCCUserDefaults.getInstance().getJCCAuthenticatePassword());
        assertEquals(activity.getString(R.string.jcc_did_logout_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordFormLogsInAndTheStoredPasswordLogsInByItselfNextTime() throws Exception {
        // From here the CMS asks for a password until the @After hook resets it.
        StandIn.setCmsPasswordRequired(true);
        MainActivity activity = Launcher.start();
        Launcher.command(activity, "back");
        Launcher.command(activity, "tap close_button"); // the first-boot help

        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_form).getVisibility());
        // A wrong password keeps the form up, empties the field and loads no tabs.
        Launcher.command(activity, "type password himitsu");
        Launcher.command(activity, "tap execute");
        Launcher.command(activity, "wait 1500");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_form).getVisibility());
        assertEquals("", JCCScreen.text(activity.findViewById(R.id.auth_form), R.id.password));
        assertTrue(JCCScreen.tabs(activity).isEmpty());

        Launcher.command(activity, "type password chiyoda-bousai");
        Launcher.command(activity, "tap execute");
        assertTrue(JCCScreen.waitUntil(() -> !JCCScreen.tabs(activity).isEmpty()));
        assertEquals(View.GONE, activity.findViewById(R.id.auth_form).getVisibility());
        assertEquals(Arrays.asList("お知らせ", "防災マップ", "防災", "ごみ・リサイクル", "区のホームページ", "リンク", "地域設定"),
                JCCScreen.tabs(activity));
        // The password reads back in clear through JCCUserDefaults, while the raw preference holds
        // a different value.
        assertEquals("chiyoda-bousai", JCCUserDefaults.getInstance().getJCCAuthenticatePassword());
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("JCCUserDefaultsKeyForAuthenticatePassword", null);
        assertNotEquals("chiyoda-bousai", stored);

        // The activity is destroyed and a new one is started, so the next login can only use the
        // stored password.
        Launcher.controller.pause().stop().destroy();
        int before = StandIn.requests().size();
        MainActivity next = Launcher.start();
        assertTrue(JCCScreen.waitUntil(() -> !JCCScreen.tabs(next).isEmpty()));
        assertEquals(View.GONE, next.findViewById(R.id.auth_form).getVisibility());
        // The new boot posts to the auth endpoint by itself, without the form appearing.
        assertTrue(StandIn.requests().subList(before, StandIn.requests().size()).contains("POST https://cms.kcv1.example/jcc/auth"));
    }

    @Test
    public void aPushWithACategoryAndAGroupShowsThatCategorysPageWithTheGroupOpen() throws Exception {
        MainActivity activity = JCCScreen.start();
        // The app is stopped before the push arrives.
        Launcher.controller.pause().stop();

        // ごみ・リサイクル (3), behind the server's web tab; its group ごみ収集カレンダー (30).
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the queue makes the next started activity the one the push receiver launches.
        Shadows.shadowOf(app).clearNextStartedActivities();
        // The push names category 3 in sid and group 30 in tid, along with its title and body.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.ixsavel.kcv1").setPackage("jp.ixsavel.kcv1")
                .putExtra("title", "ごみ収集").putExtra("body", "年末年始の収集日").putExtra("sid", "3").putExtra("tid", "30"));
        Launcher.waitFor(500);
        // The dialog activity is built from the intent the receiver started.
        GCMDialogActivity dialog = Robolectric.buildActivity(GCMDialogActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // After this button, the dialog starts MainActivity with an intent that is delivered to
        // the stopped activity as a new intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.waitFor(100);
        Launcher.controller.newIntent(Shadows.shadowOf(dialog).getNextStartedActivity()).restart().resume();
        // The wait of 4000 ms covers the reboot of the CMS chain and the opening of the category
        // page.
        Launcher.waitFor(4000);

        assertEquals("tab_1", ((android.widget.TabHost) activity.findViewById(R.id.tabhost)).getCurrentTabTag());
        assertEquals("ごみ・リサイクル", JCCScreen.pageFragment(activity).getAdapter().getCurrentFragment().getTitle());
        // The push opens the group as the calendar on top of the category's page.
        assertTrue(JCCScreen.top(activity) instanceof JCCCalendarFragment);
        assertEquals("ごみ収集カレンダー", JCCScreen.text(JCCScreen.top(activity).getView().findViewById(R.id.navigation_title), R.id.title));
        Launcher.command(activity, "back"); // the migration notice, shown at each boot
        Launcher.command(activity, "back");
        // Back from the calendar lands on the category's own list.
        assertEquals("ごみ・リサイクル", ((JCCListFragment) JCCScreen.top(activity)).getTitle());
    }
}
