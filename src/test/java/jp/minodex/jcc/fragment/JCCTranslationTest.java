/*
 * Walks one English-language session through five screens: the list, an article, the collection
 * calendar, its detail, and the area setting. On each screen it taps the right button to translate
 * and taps it again to show the originals. Translated text is expected to be the original with
 * "[en] " in front. The first block also counts requests to the translation host, to show that
 * translating the list a second time makes no new requests. A second test turns that host off and
 * checks that the area setting keeps its Japanese header even though the button still switches.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import jp.minodex.jcc.JCCScreen;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * On a device in another language than Japanese (English here), the list, article, calendar,
 * calendar detail and area-setting screens translate their texts with their right button, and the
 * same button shows the originals again.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCTranslationTest {

    @Test
    public void eachJccScreenTranslatesItsTextsAndShowsTheOriginalsAgain() throws Exception {
        MainActivity activity = JCCScreen.start();

        Launcher.command(activity, "tap Translate");
        assertTrue(JCCScreen.waitUntil(() -> titles(activity).startsWith("[en] 区からのお知らせ")));
        assertEquals("[en] お知らせ", JCCScreen.text(navigation(activity, R.id.navigation_title), R.id.title));
        // The count taken here is compared after the second Translate. This makes the check depend
        // only on the difference, not on how many requests earlier screens made.
        int translations = translations();
        Launcher.command(activity, "tap Original");
        assertTrue(titles(activity).startsWith("区からのお知らせ"));
        Launcher.command(activity, "tap Translate");
        assertTrue(titles(activity).startsWith("[en] 区からのお知らせ"));
        // An equal count means the second translation reused results already fetched instead of
        // asking the endpoint again.
        assertEquals(translations, translations());
        Launcher.command(activity, "tap Original");

        Launcher.command(activity, "tap 区からのお知らせ");
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);
        Launcher.command(activity, "tap 区役所窓口の受付時間延長について");
        // Both conditions are needed: the article fragment must be on top, and its list must have
        // rows, before Translate is tapped on it.
        JCCScreen.waitUntil(() -> JCCScreen.top(activity) instanceof JCCArticleFragment && JCCScreen.list(activity).getCount() > 0);
        Launcher.command(activity, "tap Translate");
        assertTrue(JCCScreen.waitUntil(() -> texts(activity, R.id.description).contains("[en] 住民票・印鑑証明の窓口受付時間を、毎週木曜日は午後7時まで延長します。")));

        JCCScreen.selectTab(activity, "ごみ・リサイクル");
        Launcher.command(activity, "tap ごみ収集カレンダー");
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);
        Launcher.command(activity, "tap Translate");
        assertTrue(JCCScreen.waitUntil(() -> texts(activity, R.id.subject).contains("[en] 燃やすごみ")));
        // Besides the translated subject being present, no row may keep the untranslated "燃やすごみ",
        // so every row was translated and none kept its original.
        assertTrue(!JCCScreen.texts(JCCScreen.rows(JCCScreen.list(activity)), R.id.subject).contains("燃やすごみ"));
        // The translated row is scrolled into view before it is tapped, since the tap command
        // looks for it by its shown text.
        Launcher.command(activity, "scroll [en] 燃やすごみ");
        Launcher.command(activity, "tap [en] 燃やすごみ");
        // The detail screen is translated with its own tap, because the translated state of the
        // calendar list is not assumed to carry over.
        Launcher.command(activity, "tap Translate");
        assertTrue(JCCScreen.waitUntil(() -> JCCScreen.text(JCCScreen.top(activity).getView(), R.id.detail).startsWith("[en] 燃やすごみ：")));
        Launcher.command(activity, "tap Original");
        assertTrue(JCCScreen.text(JCCScreen.top(activity).getView(), R.id.detail).startsWith("燃やすごみ："));

        JCCScreen.selectTab(activity, "地域設定");
        JCCScreen.waitUntil(() -> activity.findViewById(R.id.jcc_pref_user_area).getVisibility() == View.VISIBLE);
        Launcher.command(activity, "tap Translate");
        View association = JCCScreen.top(activity).getView().findViewWithTag("ixsavel_community_area_a");
        assertTrue(JCCScreen.waitUntil(() -> JCCScreen.text(association, R.id.header).equals("[en] 町会")));
        Launcher.command(activity, "tap Original");
        assertEquals("町会", JCCScreen.text(association, R.id.header));
    }

    @Test
    public void withTheTranslatorDownTheAreaSettingKeepsItsJapaneseTexts() throws Exception {
        MainActivity activity = JCCScreen.start();
        // Turning off answers from the translation host makes every translate request fail for
        // this test only.
        StandIn.setAnswering("translate.kcv1.example", false);
        try {
            JCCScreen.selectTab(activity, "地域設定");
            JCCScreen.waitUntil(() -> activity.findViewById(R.id.jcc_pref_user_area).getVisibility() == View.VISIBLE);
            Launcher.command(activity, "tap Translate");
            // The button label switching to "Original" shows that the screen reacted to the tap
            // even though no translation came back.
            assertTrue(JCCScreen.waitUntil(() -> Launcher.screen().contains("\"Original\"")));
            View association = JCCScreen.top(activity).getView().findViewWithTag("ixsavel_community_area_a");
            assertEquals("町会", JCCScreen.text(association, R.id.header));
        } finally {
            // Answers are turned back on in finally, so a failed assertion does not leave the host
            // down for later tests.
            StandIn.setAnswering("translate.kcv1.example", true);
        }
    }

    private static View navigation(MainActivity activity, int id) {
        // The lookup goes through the top fragment's navigation view, so the result is the bar of
        // whatever screen is currently shown.
        return JCCScreen.top(activity).getView().findViewById(R.id.navigation).findViewById(id);
    }

    private static String titles(MainActivity activity) {
        // Because the joined string begins with the first row's title, the startsWith checks above
        // test the first row only.
        return texts(activity, R.id.title);
    }

    private static String texts(MainActivity activity, int id) {
        // The row texts are joined with "|" into one string. A contains check therefore finds a
        // text in any row, and an empty list gives "".
        return String.join("|", JCCScreen.texts(JCCScreen.rows(JCCScreen.list(activity)), id));
    }

    /** Requests to the translation endpoint so far. */
    private static int translations() {
        int count = 0;
        for (String request : StandIn.requests()) {
            // Only requests whose text holds the translation host's URL are counted; the absolute
            // count does not matter to the callers.
            count += request.contains("://translate.kcv1.example/") ? 1 : 0;
        }
        return count;
    }
}
