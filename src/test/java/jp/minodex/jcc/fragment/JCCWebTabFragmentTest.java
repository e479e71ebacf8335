/*
 * Selects the "防災マップ" web tab and checks that its page text is shown. It checks that left_button
 * fetches MAP exactly once more and that right_button starts an ACTION_VIEW intent for MAP. It
 * then checks that a link category, "区のホームページ", shows its page with the navigation bar gone.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Collections;

import jp.minodex.jcc.JCCScreen;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandIn;

/**
 * The server's web tab shows its page with a refresh button and a button that opens the page in
 * the browser; a category that is a link shows its page without the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCWebTabFragmentTest {

    private static final String MAP = "https://cms.kcv1.example/pages/map.html";

    @Test
    public void aWebTabShowsItsPageRefreshesItAndOpensItOutside() throws Exception {
        MainActivity activity = JCCScreen.start();
        JCCScreen.selectTab(activity, "防災マップ");

        assertTrue(Launcher.screen().contains("区内の避難所・避難場所、浸水想定区域"));
        // GETs of MAP are counted before the refresh, so the check below depends only on the
        // difference.
        int loads = Collections.frequency(StandIn.requests(), "GET " + MAP);
        Launcher.command(activity, "tap left_button");
        Launcher.command(activity, "wait 500");
        assertEquals(loads + 1, Collections.frequency(StandIn.requests(), "GET " + MAP));

        Launcher.command(activity, "tap right_button");
        // Robolectric records the intent instead of starting another app, and
        // getNextStartedActivity returns it for inspection.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(MAP, opened.getDataString());

        JCCScreen.selectTab(activity, "区のホームページ");
        View page = JCCScreen.top(activity).getView();
        // The bar is hidden with GONE, not just made invisible, for a category that is a link.
        assertEquals(View.GONE, page.findViewById(R.id.navigation).getVisibility());
        assertTrue(Launcher.screen().contains("区政情報、くらしの手続き"));
    }
}
