/*
 * Opens tab_5 and waits until its list has three rows and both account icons have loaded. It then
 * checks the row titles and handles, where the first row is the caution entry with an empty
 * handle. Tapping an account must put a TwitterBrowserFragment on top showing that handle. After
 * going back, tapping the caution row must open a plain BrowserFragment on a bundled asset page.
 * The top helper always reads tab_5's child fragment container, so it follows whatever that tab is
 * currently showing.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.TwitterBrowserFragment;
import jp.minodex.jcc.JCCScreen;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * tab_5 lists the caution page, then the CMS's accounts with their pictures and handles; an
 * account opens its page in the Twitter browser, the caution row its page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCTwitterFragmentTest {

    @Test
    public void theAccountsListOpensAnAccountsPageAndTheCaution() throws Exception {
        MainActivity activity = JCCScreen.start();
        Launcher.command(activity, "tap tab_5");
        // Each icon comes in its own time.
        JCCScreen.waitUntil(() -> accounts(activity) != null && accounts(activity).getCount() == 3
                && ((ImageView) JCCScreen.rows(accounts(activity)).get(1).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) JCCScreen.rows(accounts(activity)).get(2).findViewById(R.id.image)).getDrawable() != null);

        List<View> rows = JCCScreen.rows(accounts(activity));
        // The caution title comes from a string resource, and the two account names follow in the
        // order the CMS gives.
        assertEquals(Arrays.asList(activity.getString(R.string.jcc_twitter_caution_title), "千代田区防災", "千代田区"),
                JCCScreen.texts(rows, R.id.title));
        // The caution row's description is the empty string, so the account handles are at indexes
        // 1 and 2.
        assertEquals(Arrays.asList("", "@chiyoda_bousai", "@chiyoda_city"), JCCScreen.texts(rows, R.id.description));
        assertNotNull(((ImageView) rows.get(1).findViewById(R.id.image)).getDrawable());

        Launcher.command(activity, "tap 千代田区防災");
        Launcher.command(activity, "wait 500");
        assertTrue(top(activity) instanceof TwitterBrowserFragment);
        assertTrue(Launcher.screen().contains("@chiyoda_bousai"));

        Launcher.command(activity, "back");
        Launcher.command(activity, "tap " + activity.getString(R.string.jcc_twitter_caution_title));
        Launcher.command(activity, "wait 500");
        // The exact class is compared, so a subclass of BrowserFragment, such as
        // TwitterBrowserFragment, would fail here.
        assertEquals(BrowserFragment.class, top(activity).getClass());
        // The page to show is passed in the fragment's arguments under "url_string" and points
        // into the app's assets.
        assertEquals("file:///android_asset/twitter_caution.html", top(activity).getArguments().getString("url_string"));
    }

    private static Fragment top(MainActivity activity) {
        // The search goes through the tab_5 fragment's child manager, so the result is the screen
        // inside that tab, not the activity's top fragment.
        return activity.getSupportFragmentManager().findFragmentByTag("tab_5").getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView accounts(MainActivity activity) {
        // This gives null while the top fragment has no view yet, so the wait above can poll
        // safely before the list is built.
        View list = top(activity).getView() == null ? null : top(activity).getView().findViewWithTag("main_view");
        return (ListView) list;
    }
}
