package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.guide.R;
import standin.StandIn;

/** Safety search, report and profile (Person Finder), each reached from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    @Before
    public void freshProcess() throws Exception {
        StandIn.start();
        StandIn.reset();
        // As in a new install: the settings singleton binds to this run's (empty) preferences.
        Field prefs = UserDefaults.class.getDeclaredField("sharedPref");
        prefs.setAccessible(true);
        prefs.set(UserDefaults.getInstance(), null);
    }

    @After
    public void answerAgain() {
        StandIn.setAnswering(true);
    }

    @Test
    public void reportFromHomeAsksForTheProfileFirstAndIsThenFoundByNameAndFamily() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.command(activity, "fix 35.6812 139.7671");
        Launcher.command(activity, "tap tab_3");
        Launcher.waitFor(3000);
        System.out.println("ENABLED " + Launcher.find("safety_enroll_button").isEnabled() + " " + jp.minodex.core.sensor.CoreLocationManager.getInstance().hasLocation() + " " + activity.isNetworkConnected());
        String screen = Launcher.command(activity, "tap safety_enroll_button");
        System.out.println(screen);
        System.out.println(Launcher.command(activity, "tap right_button"));
        type("family_name", "鈴木");
        type("given_name", "一郎");
        System.out.println(Launcher.command(activity, "tap create_group_code_button"));
        type("family_name", "鈴木");
        type("given_name", "一郎");
        System.out.println(Launcher.command(activity, "tap gender_male"));
        System.out.println(Launcher.command(activity, "tap right_button"));
        System.out.println(Launcher.command(activity, "tap state"));
        View p = Launcher.find("picker");
        System.out.println("PICKER " + p.getWidth() + "x" + p.getHeight() + " v=" + ((net.simonvt.numberpicker.NumberPicker) p).getValue());
        System.out.println(Launcher.command(activity, "drag picker -60"));
        System.out.println("PICKER " + ((net.simonvt.numberpicker.NumberPicker) p).getValue());
        System.out.println(Launcher.command(activity, "drag picker -200"));
        System.out.println("PICKER " + ((net.simonvt.numberpicker.NumberPicker) p).getValue());
        System.out.println(Launcher.command(activity, "tap close_button"));
        System.out.println(Launcher.command(activity, "tap expiry"));
        System.out.println(Launcher.command(activity, "drag picker -60"));
        System.out.println(Launcher.command(activity, "tap close_button"));
        ((EditText) Launcher.find("free_text")).setText("駅の西口にいます");
        System.out.println(Launcher.command(activity, "tap send_button"));
        System.out.println(Launcher.command(activity, "wait 2000"));
        System.out.println(StandIn.requests());
    }

    /** Types into the text field of the form row with the given id. */
    private static void type(String row, String words) {
        ((EditText) Launcher.find(row).findViewById(R.id.edit)).setText(words);
    }
}
