package jp.minodex.guide.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PrefsScratchTest {
    @Test
    public void explore() throws Exception {
        MainActivity activity = Launcher.start();
        String[] cmds = System.getProperty("cmds", "").split(";");
        for (String c : cmds) {
            if (c.isEmpty()) continue;
            System.out.println("### " + c);
            try {
                if (c.startsWith("eval ")) {
                    android.view.View v = Launcher.find(c.substring(5));
                    System.out.println("H=" + v.getHeight() + " W=" + v.getWidth() + " " + v);
                    continue;
                }
                if (c.startsWith("reqs")) {
                    for (String r : standin.StandIn.requests()) System.out.println("REQ " + r);
                    continue;
                }
                String s = Launcher.command(activity, c);
                if (c.startsWith("show")) System.out.println(s);
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        }
        System.out.println(Launcher.screen());
    }
}
