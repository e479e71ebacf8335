/*
 * Walks tab_1 into calendar screens. The first test opens the ごみ収集カレンダー group and checks every day
 * row's date and weekday colours and its rokuyou, then opens a day with a subject and checks its
 * detail screen. The second test goes through the イベント group to its calendar tab and waits for its
 * days and a known event subject. JCCScreen supplies the navigation, the row building and the
 * bounded waits.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.minodex.jcc.JCCScreen;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A calendar group lists its days, Saturdays green, Sundays and holidays red (with the holiday's
 * name), each with its rokuyou; a day with a subject opens its detail. A calendar that is a tab of
 * a group lists its days too.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCCalendarFragmentTest {

    /**
     * Every day row must show one of these six names.
     */
    private static final List<String> ROKUYOU = Arrays.asList("先勝", "友引", "先負", "仏滅", "大安", "赤口");

    @Test
    public void aCalendarGroupShowsItsDaysInTheirColoursAndADayOpensItsDetail() throws Exception {
        MainActivity activity = JCCScreen.start();
        JCCScreen.selectTab(activity, "ごみ・リサイクル");
        Launcher.command(activity, "tap ごみ収集カレンダー");
        // The days load asynchronously, so the list is polled for up to 10 s before the rows are
        // built.
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);

        int black = activity.getResources().getColor(R.color.jcc_calendar_black);
        int green = activity.getResources().getColor(R.color.jcc_calendar_green);
        int red = activity.getResources().getColor(R.color.jcc_calendar_red);
        int holidays = 0;
        List<View> days = JCCScreen.rows(JCCScreen.list(activity));
        // JCCScreen.rows builds every adapter row, not only the ones on screen, so the whole range
        // is checked.
        assertTrue(days.size() >= 59);
        for (View day : days) {
            String weekday = JCCScreen.text(day, R.id.day);
            boolean holiday = !JCCScreen.text(day, R.id.holiday).isEmpty();
            // A holiday takes precedence over the weekday. For example, a Saturday that is a
            // holiday expects red, not green; an ordinary Saturday is green, and any other weekday
            // is black.
            int expected = holiday || weekday.equals("(Sun)") ? red : weekday.equals("(Sat)") ? green : black;
            // The message names the weekday and date, so a failure points at the offending day.
            assertEquals(weekday + " " + JCCScreen.text(day, R.id.date), expected, ((TextView) day.findViewById(R.id.date)).getCurrentTextColor());
            assertEquals(expected, ((TextView) day.findViewById(R.id.day)).getCurrentTextColor());
            assertTrue(ROKUYOU.contains(JCCScreen.text(day, R.id.rokuyou)));
            holidays += holiday ? 1 : 0;
        }
        // At least one holiday must appear, so the holiday-red branch was actually exercised.
        assertTrue(holidays > 0);

        // Scrolling first brings the row on screen so the tap can reach it.
        Launcher.command(activity, "scroll 燃やすごみ");
        Launcher.command(activity, "tap 燃やすごみ");
        assertTrue(JCCScreen.top(activity) instanceof JCCCalendarDetailFragment);
        View detail = JCCScreen.top(activity).getView();
        // The detail title is the date as yyyy/m/d followed by the weekday, which must be a
        // Tuesday or a Friday.
        assertTrue(JCCScreen.text(detail.findViewById(R.id.navigation_title), R.id.title).matches("\\d{4}/\\d{1,2}/\\d{1,2} (Tue|Fri)"));
        assertEquals("燃やすごみ：朝8時までに集積所へ出してください。生ごみは水を切ってから出してください。", JCCScreen.text(detail, R.id.detail));
    }

    @Test
    public void aCalendarTabOfAGroupListsItsDays() throws Exception {
        MainActivity activity = JCCScreen.start();
        Launcher.command(activity, "tap イベント");
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);
        Launcher.command(activity, "tap イベントカレンダー");

        // Here the wait itself is asserted, since the calendar tab's days may take longer than the
        // tab list to load.
        assertTrue(JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() >= 59));
        assertTrue(JCCScreen.texts(JCCScreen.rows(JCCScreen.list(activity)), R.id.subject).contains("子ども広場（区民館）"));
    }
}
