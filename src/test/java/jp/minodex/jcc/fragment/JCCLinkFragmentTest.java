/*
 * Opens the リンク tab and waits until its three rows are there and the first two icons have loaded.
 * It checks the titles and that the third row has no icon. It then opens the web link into
 * JCCBrowserFragment, closes it with Back, and taps the phone link, which must leave the app
 * through an ACTION_VIEW intent with a tel: URI.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import jp.minodex.jcc.JCCScreen;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The links tab lists the links with their icons; a web link opens in the app's browser, which
 * Back closes, and another link goes to the app that takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCLinkFragmentTest {

    @Test
    public void aWebLinkOpensInTheAppsBrowserAndATelLinkInThePhoneApp() throws Exception {
        MainActivity activity = JCCScreen.start();
        // selectTab taps the tab and waits 1500 ms for it to settle.
        JCCScreen.selectTab(activity, "リンク");
        // Each icon comes in its own time.
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() == 3
                && ((ImageView) JCCScreen.rows(JCCScreen.list(activity)).get(0).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) JCCScreen.rows(JCCScreen.list(activity)).get(1).findViewById(R.id.image)).getDrawable() != null);

        // Rows are built again from the adapter, after the icons have arrived.
        List<View> links = JCCScreen.rows(JCCScreen.list(activity));
        assertEquals(Arrays.asList("千代田区ホームページ", "防災マップ", "防災行政無線 電話応答"), JCCScreen.texts(links, R.id.title));
        assertNotNull(((ImageView) links.get(0).findViewById(R.id.image)).getDrawable());
        // A link without an icon hides its image view entirely instead of leaving it empty.
        assertEquals(View.GONE, links.get(2).findViewById(R.id.image).getVisibility());

        Launcher.command(activity, "tap 千代田区ホームページ");
        Launcher.command(activity, "wait 500");
        // The web link pushes the in-app browser onto the tab's stack instead of starting another
        // app.
        assertTrue(JCCScreen.top(activity) instanceof JCCBrowserFragment);
        View browser = JCCScreen.top(activity).getView();
        // The browser's left button carries the tab's title as the place Back returns to.
        assertEquals("リンク", JCCScreen.text(browser.findViewById(R.id.left_button), R.id.title));
        assertTrue(Launcher.screen().contains("区政情報、くらしの手続き、防災情報をお知らせします。"));

        Launcher.command(activity, "back");
        assertTrue(JCCScreen.top(activity) instanceof JCCLinkFragment);
        // Back only pops the browser, and no dialog is raised on the way.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Launcher.command(activity, "tap 防災行政無線 電話応答");
        // The phone link starts another activity instead of pushing a screen.
        Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:0120-000-000", call.getDataString());
    }
}
