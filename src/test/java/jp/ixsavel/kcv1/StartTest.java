/*
 * Launches MainActivity through Launcher and checks two starts. With the host answering, the
 * hostname is set and each of the five tabs, tapped in turn, shows its own root fragment inside
 * the tab container's child fragment manager. With nothing answering, the status banner shows the
 * no-host text. The @After hook turns StandIn's answering back on, so a test that switched it off
 * does not leave later tests without a host.
 */
package jp.ixsavel.kcv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.minodex.core.application.AppConfig;
import jp.minodex.guide.fragment.CommonsFragment;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.jcc.fragment.JCCPageFragment;
import jp.minodex.jcc.fragment.JCCTwitterFragment;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void answerAgain() {
        StandIn.setAnswering(true);
    }

    @Test
    public void startFindsTheHostAndEachTabShowsItsRootScreen() throws Exception {
        MainActivity activity = Launcher.start();

        assertEquals("api.kcv1.example", AppConfig.getInstance().getHostname());
        // The array is indexed by tab number minus one, so tab_1 expects JCCPageFragment and tab_5
        // JCCTwitterFragment; the order here must follow the tab order.
        Class<?>[] roots = {JCCPageFragment.class, CommonsFragment.class, HomeFragment.class,
                GeographyFragment.class, JCCTwitterFragment.class};
        for (int tab = 1; tab <= 5; tab++) {
            Launcher.command(activity, "tap tab_" + tab);
            // The container is found under the same tag the tap command names, and its root sits
            // in R.id.container of that container's child manager.
            Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_" + tab);
            Fragment root = container.getChildFragmentManager().findFragmentById(R.id.container);
            assertEquals(roots[tab - 1], root.getClass());
            assertTrue(root.isVisible());
        }
    }

    @Test
    public void startWithNoHostAnsweringSaysSo() throws Exception {
        StandIn.start();
        StandIn.setAnswering(false);
        AppConfig.getInstance().setHostname(null); // as in a new process
        MainActivity activity = Launcher.start();

        TextView status = (TextView) activity.findViewById(R.id.network_status_view);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.app_no_host), status.getText().toString());
    }
}
