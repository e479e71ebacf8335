/*
 * Checks that the area-setting tab stores both a user area and a community area, and that those
 * stored choices decide what a later start shows. The first half opens the wheel sheet for each
 * row, drags the picker, closes it, and checks both the shown value and the saved id. The activity
 * is then destroyed and started again. The second half can only rely on what was stored, and it
 * checks that the district news list holds the chosen areas' topics and leaves out another area's
 * topic.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import jp.minodex.jcc.JCCScreen;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The area-setting tab: the wheel sheet saves the user area and a community area at once, and the
 * next start asks the CMS for what they choose.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCPreferenceUserAreaFragmentTest {

    @Test
    public void theChosenAreasAreSavedAndTheNextStartShowsWhatTheyChoose() throws Exception {
        MainActivity activity = JCCScreen.start();
        Launcher.command(activity, "tap close_button"); // the first-boot help
        JCCScreen.selectTab(activity, "地域設定");
        View area = activity.findViewById(R.id.jcc_pref_user_area);
        // The tab's content is checked for visibility rather than assumed, so the touch below does
        // not hit a view that is not yet on screen.
        JCCScreen.waitUntil(() -> area.getVisibility() == View.VISIBLE);

        Launcher.touch(area.findViewById(R.id.content_view));
        // The pause lets the sheet come up before the drag reaches the picker.
        Launcher.waitFor(300);
        // The -100 drag moves the wheel to the entry that the next assertion expects, "麹町地区",
        // which is stored as area 1.
        Launcher.command(activity, "drag picker -100");
        Launcher.command(activity, "tap close_button");
        assertEquals("麹町地区", JCCScreen.text(area, R.id.value));

        // The community row is found by its tag "ixsavel_community_area_a", and the same "a" key
        // is used to read its saved value below.
        View association = JCCScreen.top(activity).getView().findViewWithTag("ixsavel_community_area_a");
        Launcher.touch(association.findViewById(R.id.content_view));
        Launcher.waitFor(300);
        Launcher.command(activity, "drag picker -100");
        Launcher.command(activity, "tap close_button");
        assertEquals("麹町一丁目町会", JCCScreen.text(association, R.id.value));
        assertEquals(Integer.valueOf(1), JCCUserDefaults.getInstance().getJCCUserArea());
        // The two saved ids pair with the shown names: 1 for "麹町地区" and 101 for "麹町一丁目町会".
        assertEquals(Integer.valueOf(101), JCCUserDefaults.getInstance().getJCCUserCommunityArea("a"));

        // Stopping and destroying the activity before the new start means the assertions below
        // depend on stored values, not on views left over from the first half.
        Launcher.controller.pause().stop().destroy();
        MainActivity next = JCCScreen.start();
        assertTrue(JCCScreen.tabs(next).contains("地区の情報"));
        JCCScreen.selectTab(next, "地区の情報");
        Launcher.command(next, "tap 地区のお知らせ");
        JCCScreen.waitUntil(() -> JCCScreen.list(next).getCount() > 0);
        List<String> topics = JCCScreen.texts(JCCScreen.rows(JCCScreen.list(next)), R.id.title);
        assertTrue(topics.contains("麹町地区 防災訓練のお知らせ"));
        assertTrue(topics.contains("麹町一丁目町会 回覧のお知らせ"));
        // A topic of a district that was not chosen must be missing, so the list is filtered by
        // the saved areas rather than showing everything.
        assertFalse(topics.contains("富士見地区 給水訓練"));
    }
}
