package jp.minodex.jcc.scratch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scratch: runs the commands of /tmp/jcctabs-cmds.txt and prints the current JCC page. */
@RunWith(RobolectricTestRunner.class)
public class JCCScratchTest {
    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("cmds", "/tmp/jcctabs-cmds.txt")));
        MainActivity activity = null;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("!")) {
                // java-ish hooks
                String h = line.substring(1).trim();
                if (h.equals("start")) { activity = Launcher.start(); System.out.println("== started"); continue; }
                if (h.startsWith("pw ")) { standin.StandIn.setCmsPasswordRequired(Boolean.parseBoolean(h.substring(3))); continue; }
                if (h.startsWith("locale ")) { java.util.Locale.setDefault(new java.util.Locale(h.substring(7))); continue; }
                if (h.equals("requests")) { for (String r : standin.StandIn.requests()) System.out.println("   REQ " + r); continue; }
                if (h.equals("intent")) { System.out.println("   INTENT " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()); continue; }
                continue;
            }
            System.out.println("### " + line);
            String out;
            try {
                out = Launcher.command(activity, line);
            } catch (Exception e) {
                System.out.println("! " + e);
                continue;
            }
            if (line.startsWith("show") || line.startsWith("wait") || line.startsWith("tap") || line.startsWith("back") || line.startsWith("type") || line.startsWith("drag")) {
                StringBuilder sb = new StringBuilder();
                boolean skip = false;
                for (String l : out.split("\n")) {
                    if (l.contains("FragmentTabHost #tabhost")) { skip = true; continue; }
                    if (skip && (l.startsWith("    ") )) continue;
                    skip = false;
                    sb.append(l).append('\n');
                }
                System.out.println(sb);
            }
        }
    }
}
