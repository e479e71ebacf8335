package jp.minodex.jcc;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.fragment.JCCPageFragment;

/**
 * Test-side reach into tab_1 (the JCC pages) for the JCC tests: the page the pager shows, the
 * screen on top of it, its rows, its tabs, and waits.
 */
public final class JCCScreen {

    private JCCScreen() {
    }

    /** Starts the app, waits for tab_1's tabs and closes the migration notice with Back. */
    public static MainActivity start() throws Exception {
        MainActivity activity = Launcher.start();
        // The tabs appear only once the CMS chain has finished. The migration notice is up by
        // then, and Back closes it.
        waitUntil(() -> !tabs(activity).isEmpty());
        Launcher.command(activity, "back");
        return activity;
    }

    public static JCCPageFragment pageFragment(MainActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_1");
        // The pager page is the child of the tab_1 fragment held in that fragment's
        // R.id.container.
        return (JCCPageFragment) container.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** The screen on top of the shown page's stack (the page itself when it has none). */
    public static Fragment top(MainActivity activity) {
        JCCBaseFragment page = pageFragment(activity).getAdapter().getCurrentFragment();
        Fragment top = page.getChildFragmentManager().findFragmentById(R.id.container);
        return top != null ? top : page;
    }

    /** The titles of the pager's tabs. */
    public static List<String> tabs(MainActivity activity) {
        // The tab strip is the first child of R.id.tabs. It is null before the tabs exist, which
        // the loop allows for.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Taps the pager's tab with this title. */
    public static void selectTab(MainActivity activity, String title) throws Exception {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // The title must be one of tabs(); otherwise indexOf gives -1 and no view is touched.
        Launcher.touch(strip.getChildAt(tabs(activity).indexOf(title)));
        Launcher.waitFor(1500);
    }

    /** Lets the app run until the condition holds, for at most 10 s; whether it holds. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 100 waits of 100 ms. The condition is checked once more after the loop, so one that
        // turns true on the last wait still counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Launcher.waitFor(100);
        }
        return condition.getAsBoolean();
    }

    /** The list of the screen on top of the shown page. */
    public static ListView list(MainActivity activity) {
        return (ListView) top(activity).getView().findViewById(R.id.listView);
    }

    /** Every row the list holds, as the list would show it (a screen shows only those that fit). */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView builds each row anew, including rows that would be off screen.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The text of the shown view with the id in the view, "" when hidden. */
    public static String text(View view, int id) {
        View found = view.findViewById(id);
        // Both INVISIBLE and GONE count as hidden.
        return found.getVisibility() == View.VISIBLE ? ((TextView) found).getText().toString() : "";
    }

    /** The text of the given id in each row. */
    public static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * A finger on the view as the screen delivers it, from the window's root: a view that takes no
     * taps leaves the tap to the one behind it.
     */
    public static void tapThrough(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up follows 50 ms after the down, well inside the long-press delay, so it reads as a
        // tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Sending from the root lets the hierarchy pick the view under the point, unlike
        // performClick on the view itself.
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        Launcher.waitFor(200);
    }
}
