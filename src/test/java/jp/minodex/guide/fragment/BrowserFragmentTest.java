/*
 * Walks the in-app browser through Launcher commands and reads the page shown from the text dump
 * that Launcher.screen() returns. One test opens a page from About the app, follows a link and
 * goes back through its history. It then checks that mail and phone links are passed to another
 * activity while the page stays, and closes the browser. The other test checks the title and
 * closing of modal pages, and that an account page under tab_5 is requested once and shown in
 * exactly one WebView.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import standin.StandIn;

/** The in-app browser, pushed, as a modal and for a Twitter account, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    /**
     * Takes the last WebView entry in the dump and returns its text after the nine characters of
     * the WebView prefix, up to the next " | ". It returns null when the dump has no WebView,
     * which the tests treat as the browser being closed.
     */
    private static String page() {
        String screen = Launcher.screen();
        int at = screen.lastIndexOf("WebView \"");
        return at < 0 ? null : screen.substring(at + 9, screen.indexOf(" | ", at));
    }

    @Test
    public void aPushedPageGoesBackThroughItsHistoryThenClosesAndHandsMailAndPhoneLinksOn() throws Exception {
        MainActivity activity = Launcher.start();
        // The start shows a notice modal, and back closes it before the tabs are used.
        Launcher.command(activity, "back"); // the notice shown at start
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap このアプリについて");
        Launcher.command(activity, "tap 利用上の注意");
        Launcher.command(activity, "wait 1000");
        assertEquals("Terms of use", page());

        Launcher.command(activity, "link About the shelter data");
        Launcher.command(activity, "wait 1000");
        assertEquals("About the shelter data", page());
        // With history present, the left button steps back one page rather than closing the
        // browser.
        Launcher.command(activity, "tap left_button");
        assertEquals("Terms of use", page());

        Launcher.command(activity, "link Contact us by mail");
        // getNextStartedActivity returns the intent the link started. The action must be
        // ACTION_VIEW with the link as data, and the page itself must not change.
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@kcv1.example", mail.getDataString());
        assertEquals("Terms of use", page());
        Launcher.command(activity, "link Contact us by phone");
        assertEquals("tel:0120-000-000", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Terms of use", page());

        // With no history left, the left button closes the browser, so page() gives null and the
        // About screen shows again.
        Launcher.command(activity, "tap left_button");
        assertNull(page());
        Launcher.find("著作権表示と利用規約"); // back on About the app
    }

    @Test
    public void modalPagesShowTheirTitleAndCloseAndATwitterAccountPageOpensOnce() throws Exception {
        MainActivity activity = Launcher.start();
        // The notice shown at start is a modal page with no title of its own: the page's is shown.
        Launcher.command(activity, "wait 500");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("modal") instanceof BrowserFragment);
        // The title TextView must show the same text that page() reads from the WebView.
        assertTrue(Launcher.screen().contains("TextView #title \"" + page() + "\""));
        Launcher.command(activity, "tap left_button");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));

        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap safety_search_button");
        Launcher.command(activity, "tap web171_button");
        Fragment modal = activity.getSupportFragmentManager().findFragmentByTag("modal");
        assertTrue(modal instanceof BrowserFragment && modal.isVisible());
        Launcher.find("災害用伝言板（web171）");
        Launcher.command(activity, "tap left_button");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));

        // Clearing the recorded requests here means the frequency below counts only requests made
        // by this tab.
        StandIn.reset();
        Launcher.command(activity, "tap tab_5");
        Launcher.command(activity, "tap 千代田区防災");
        Launcher.command(activity, "wait 1000");
        assertEquals(1, Collections.frequency(StandIn.requests(), "GET https://cms.kcv1.example/twitter/chiyoda_bousai"));
        String screen = Launcher.screen();
        // The first and last positions match only if exactly one WebView is in the dump, so
        // opening the account page must not stack a second one.
        assertEquals(screen.indexOf("WebView \""), screen.lastIndexOf("WebView \""));
        assertEquals("千代田区防災", page());
        Launcher.command(activity, "tap left_button");
        assertFalse(Launcher.screen().contains("WebView"));
        Launcher.find("@chiyoda_bousai");
    }
}
