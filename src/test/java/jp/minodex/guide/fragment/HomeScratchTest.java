package jp.minodex.guide.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScratchTest {
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Launcher.start();
        System.out.println("=====TAB3");
        for (String c : System.getProperty("cmds", "tap tab_3|wait 4000").split("\\|")) {
            System.out.println("=====CMD " + c + " hasLocation=" + jp.minodex.core.sensor.CoreLocationManager.getInstance().hasLocation());
            if (c.startsWith("fix")) { Launcher.giveLocation(35.6812, 139.7671); continue; }
            System.out.println(Launcher.command(activity, c));
        }
        System.out.println("=====REQUESTS\n" + standin.StandIn.requests());
    }
}
