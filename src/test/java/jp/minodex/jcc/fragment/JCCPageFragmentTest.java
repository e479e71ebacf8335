package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.container.JCCContainerFragment;
import jp.minodex.jcc.view.JCCPagerTabStrip;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Starting tab 1 runs the CMS chain (check auth, area setting, links, icons, web tabs) and shows
 * one tab per category of the chosen area, the server's web tab at its position, then the links
 * and the area setting.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCPageFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void startShowsTheTabsOfTheChosenArea() throws Exception {
        AppConfig.getInstance().setMainActivity(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 麹町地区: its own category (地区の情報) is listed too.
        JCCUserDefaults.getInstance().setJCCUserArea(1);

        JCCContainerFragment container = (JCCContainerFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_1");
        container.start();

        JCCPagerTabStrip strip = (JCCPagerTabStrip) activity.findViewById(R.id.tabs);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        for (int i = 0; i < 200 && tabs.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("お知らせ", "防災マップ", "防災", "ごみ・リサイクル", "地区の情報", "区のホームページ",
                activity.getString(R.string.jcc_link_title), activity.getString(R.string.jcc_preference_user_area_title)), titles);
    }
}
