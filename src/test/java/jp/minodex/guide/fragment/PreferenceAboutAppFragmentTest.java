/*
 * Opens About from Preferences and checks its name and link rows, the hidden debug lines on the
 * version row, and the web pages two rows open. version finds the description beside the "バージョン"
 * label through the label's parent, so it reads whatever the row shows at that moment. The screen
 * counts taps on the version row, so the fourth and eighth taps and the reset by another row are
 * checked in that order.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.guide.R;
import standin.StandIn;

/** About the app (Preferences' about row), from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceAboutAppFragmentTest {

    private static TextView version() {
        // The label and its description share a parent, so the value is found from the label.
        return (TextView) ((android.view.View) Launcher.find("バージョン").getParent()).findViewById(R.id.description);
    }

    @Test
    public void showsTheAppAndItsPagesAndTheVersionRowsHiddenLines() throws Exception {
        MainActivity activity = Launcher.start();
        // Logging starts off so the eighth tap can be seen turning it on.
        UserDefaults.getInstance().setUseFluentdLog(false);
        Launcher.command(activity, "back"); // the notice shown at start
        Launcher.command(activity, "tap tab_3");
        Launcher.command(activity, "tap right_button");
        Launcher.command(activity, "tap このアプリについて");

        String screen = Launcher.screen();
        assertTrue(screen.contains("\"" + activity.getString(R.string.app_long_name) + "\""));
        assertTrue(screen.contains("\"著作権表示と利用規約\""));
        assertEquals("1.0", version().getText().toString());

        // The 4th tap on the version row shows the debug lines; the 8th toggles the log flag.
        for (int tap = 1; tap <= 4; tap++) {
            Launcher.command(activity, "tap バージョン");
        }
        // After the fourth tap the row shows the version with its build number, then the host,
        // UUID and device token, each on its own line.
        assertEquals("1.0 (1)\nホスト：api.kcv1.example\nUUID：" + UserDefaults.getInstance().getUUID() + "\nデバイストークン："
                + UserDefaults.getInstance().getDeviceToken(), version().getText().toString());
        for (int tap = 5; tap <= 8; tap++) {
            Launcher.command(activity, "tap バージョン");
        }
        assertTrue(UserDefaults.getInstance().getUseFluentdLog());
        // Blue text on the row also marks the logging flag as on.
        assertEquals(activity.getResources().getColor(R.color.blue), version().getCurrentTextColor());
        Launcher.command(activity, "tap 名称"); // any other row hides them again
        assertEquals("1.0", version().getText().toString());

        // Clearing the recorded requests means the check below sees only the page load.
        StandIn.reset();
        Launcher.command(activity, "tap 利用上の注意");
        Launcher.command(activity, "wait 1000");
        assertTrue(StandIn.requests().contains("GET https://api.kcv1.example/requirement/en/default.html"));
        assertTrue(Launcher.screen().contains("WebView \"Terms of use | "));
        Launcher.command(activity, "tap left_button");
        Launcher.command(activity, "tap 位置情報の利用について");
        assertTrue(Launcher.screen().contains("WebView \"Use of location | "));
        Launcher.command(activity, "tap left_button");
        // Each left_button closes one page, so after the second none remains.
        assertFalse(Launcher.screen().contains("WebView"));
        // Coming back from the pages shows the version without debug lines.
        assertEquals("1.0", version().getText().toString());
    }
}
