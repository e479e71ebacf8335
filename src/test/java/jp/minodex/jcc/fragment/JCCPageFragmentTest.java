package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * At boot tab 1 runs the CMS chain (check auth, area setting, links, icons, web tabs) and shows
 * one tab per category of the chosen area, the server's web tab at its position, then the links
 * and the area setting.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCPageFragmentTest {

    @Test
    public void bootShowsTheTabsOfTheChosenArea() throws Exception {
        AppConfig.getInstance().setMainActivity(null);
        AppConfig.getInstance().setBroadcastRecieverContext(RuntimeEnvironment.getApplication());
        // 麹町地区: its own category (地区の情報) is listed too.
        JCCUserDefaults.getInstance().setJCCUserArea(1);

        MainActivity activity = Launcher.start();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < 100 && tabs.getChildCount() == 0; i++) {
            Launcher.waitFor(100);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("お知らせ", "防災マップ", "防災", "ごみ・リサイクル", "地区の情報", "区のホームページ",
                activity.getString(R.string.jcc_link_title), activity.getString(R.string.jcc_preference_user_area_title)), titles);
    }
}
