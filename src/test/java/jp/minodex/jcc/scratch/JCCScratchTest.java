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
    static void d(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v.getId() == jp.ixsavel.kcv1.R.id.tabhost) return;
        String id = null;
        try { if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) {}
        String text = null;
        if (v instanceof TextView) { CharSequence t = ((TextView) v).getText(); text = t == null || t.length() == 0 ? null : t.toString(); }
        if (v instanceof android.webkit.WebView) text = "WEB " + ((android.webkit.WebView) v).getUrl();
        boolean shown = text != null || v.getTag() instanceof String || (id != null && !(v instanceof ViewGroup)) || (v instanceof android.widget.ImageView);
        if (shown) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(v.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null) out.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v.getTag() instanceof String) out.append(" [").append(v.getTag()).append(']');
            if (v instanceof TextView && text != null) out.append(String.format(" c=%08x", ((TextView) v).getCurrentTextColor()));
            if (v instanceof android.widget.ImageView) out.append(" img=" + (((android.widget.ImageView) v).getDrawable() != null));
            out.append('\n');
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) d(((ViewGroup) v).getChildAt(i), shown ? depth + 1 : depth, out);
    }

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
                if (h.equals("pager")) { android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) activity.findViewById(jp.ixsavel.kcv1.R.id.pager); System.out.println("   PAGER item=" + vp.getCurrentItem() + " scrollX=" + vp.getScrollX() + " w=" + vp.getWidth()); continue; }
                if (h.equals("draw")) { View root = activity.getWindow().getDecorView(); android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888); root.draw(new android.graphics.Canvas(b)); continue; }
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
                for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
                    View root = android.view.WindowManagerGlobal.getInstance().getRootView(name);
                    if (root != null && root.getVisibility() == View.VISIBLE) { sb.append("== window\n"); d(root, 0, sb); }
                }
                CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                if (toast != null) sb.append("== toast ").append(toast).append('\n');
                System.out.println(sb);
            }
        }
    }
}
