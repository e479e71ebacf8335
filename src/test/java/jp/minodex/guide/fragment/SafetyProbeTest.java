package jp.minodex.guide.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1000dp")
public class SafetyProbeTest {
    @Test
    public void probe() throws Exception {
        MainActivity activity = Launcher.start();
        String[] cmds = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/safety-probe.txt")), "UTF-8").split("\n");
        for (String c : cmds) {
            if (c.isEmpty()) continue;
            String s;
            try { s = Launcher.command(activity, c.trim()); } catch (Exception e) { s = "! " + e; e.printStackTrace(System.out); }
            System.out.println("### " + c + "\n" + s);
        }
    }
}
