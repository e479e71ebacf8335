package jp.ixsavel.kcv1;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part for MainActivity under Robolectric. It starts the stand-in
 * server, grants the app's permissions, gives a location fix in Tokyo, starts MainActivity, shows
 * the visible screen as text (each shown view's class, #id, "text" and [tag]) and takes typed commands:
 * tap ID|TEXT, long ID|TEXT, type ID|TEXT WORDS, fix LAT LNG (a new location fix), drag ID DY (a
 * slow drag by DY pixels: a wheel picker, or a map's pan), link TEXT (a link on the shown web page), scroll
 * TEXT (brings the list row holding TEXT into view), pin TITLE (taps a map marker), back,
 * wait [MS], show, quit. A web page shows as its title and text; a map lists its markers ("long"
 * on a map presses its middle), network on|off (the device's network comes or goes), hold
 * HEADING TILT (the phone's sensors read it facing HEADING degrees, tilted TILT degrees forward
 * from upright; 90 is lying flat). The launched phone has an accelerometer, a magnetometer and a
 * back camera; an AR indicator shows its place and where it sits (x=).
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 only when the session test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            MainActivity activity = start();
            framesFollowTheClock();
            fitSensorsAndCamera(activity);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.out.println(screen());
            String line;
            System.out.print("> ");
            // Ends on quit or at the end of input. A RuntimeException from a command is printed
            // and the session goes on; a checked exception ends the test.
            while ((line = in.readLine()) != null) {
                String command = line.trim();
                if (command.equals("quit")) {
                    break;
                }
                try {
                    System.out.println(command(activity, command));
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                System.out.print("> ");
            }
        }
    }

    /**
     * A launch in a new process: the app's singletons start anew, as after the last run's process
     * ended (Robolectric gives each test a new Application but keeps static fields). What was
     * stored (preferences, database) stays.
     */
    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {jp.minodex.core.application.AppConfig.class,
                jp.minodex.core.application.UserDefaults.class, jp.minodex.core.sensor.CoreLocationManager.class,
                jp.minodex.core.sensor.CoreMotionManager.class, jp.minodex.core.log.LogFileWriter.class,
                jp.minodex.jcc.application.JCCUserDefaults.class, jp.minodex.core.net.ReverseGeocoder.class,
                jp.minodex.guide.log.Logger.class}) {
            // Each listed class needs a no-argument constructor and a static field named
            // ourInstance; otherwise reflection throws and start() fails.
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            java.lang.reflect.Field instance = type.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
    }

    /**
     * From here frames come with the looper's clock, as on a device: a running animation no longer
     * moves the clock on by itself (the AR overlays are animated without end, so waiting would not
     * end). Call it after the last start of a test.
     */
    public static void framesFollowTheClock() {
        // Must come after the last start(), because start() waits on frames while the clock still
        // drives them.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /** Starts the server and MainActivity as a user's launch would, and lets the boot finish. */
    public static MainActivity start() throws Exception {
        return start(0);
    }

    /**
     * As start(), with the device's last fix taken the given time ago (a fix from before the app
     * was opened).
     */
    public static MainActivity start(long fixAgeMillis) throws Exception {
        // The singletons are reset before the server starts and the activity is built, so the new
        // activity finds fresh ones.
        newProcess();
        standin.StandIn.start();
        // The runtime's own handler of uncaught exceptions, there before the app starts (a device
        // ends the process with it; here the crash is printed).
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                error.printStackTrace();
            });
        }
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fix is in place before the activity is built, so the app's first read of the last
        // fix finds it.
        giveLocation(35.6812, 139.7671, fixAgeMillis);
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
        // Its window's first frame (after a start earlier in the test, that frame waits on the clock).
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The shown activity's window has the focus, as on a device (keys from the keyboard reach it).
        controller.windowFocusChanged(true);
        // Again once the app's trackers listen, as a device's location keeps coming.
        giveLocation(35.6812, 139.7671, fixAgeMillis);
        waitFor(3000);
        return controller.get();
    }

    /** As start(), launched by the given intent (e.g. a VIEW intent for a link the app opens). */
    public static MainActivity start(android.content.Intent intent) throws Exception {
        // Cleared in finally, so a later start() launches plainly even if this one throws. It is
        // null for a plain launch.
        launchIntent = intent;
        try {
            return start(0);
        } finally {
            launchIntent = null;
        }
    }

    private static android.content.Intent launchIntent;

    /** The lifecycle of the MainActivity the last start() made (pause, stop, resume as the system would). */
    public static ActivityController<MainActivity> controller;

    /** Gives the GPS and network providers a fresh fix. */
    public static void giveLocation(double latitude, double longitude) {
        giveLocation(latitude, longitude, 0);
    }

    /**
     * Gives the providers a fix taken the given time ago: the device's last fix as seen after that
     * time (the looper clock's idleFor does not move the wall clock that fixes are dated by).
     */
    public static void giveLocation(double latitude, double longitude, long ageMillis) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis() - ageMillis);
            // The wall time is dated back by the age, but the elapsed-realtime stamp is now.
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            // Both providers are enabled before each fix is simulated, so the fix is not dropped
            // for a disabled provider.
            Shadows.shadowOf(manager).setProviderEnabled(provider, true);
            Shadows.shadowOf(manager).simulateLocation(location);
        }
    }

    /** Lets background threads and the main looper run for the given time, in small steps. */
    public static void waitFor(long millis) throws InterruptedException {
        // Steps of 50 ms, so a time that is not a multiple of 50 is rounded up: 120 becomes 150.
        // The real sleep lets background threads run; idleFor moves the main looper's clock. A
        // time of zero or less does nothing.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static String command(MainActivity activity, String command) throws Exception {
        // Splits into the command word and the rest. An empty line gives an empty word and falls
        // to the help text.
        String[] words = command.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                View tapped = find(argument);
                AdapterView<?> list = adapterViewOf(tapped);
                // A row-level click listener takes precedence over the list's item click.
                if (list != null && rowOf(list, tapped).isClickable()) {
                    // A row with its own click listener takes the touch itself, as on a device.
                    touch(rowOf(list, tapped));
                } else if (list != null) {
                    View row = rowOf(list, tapped);
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    touch(clickable(tapped));
                }
                break;
            case "long":
                View pressed = find(argument);
                if (pressed instanceof com.google.android.gms.maps.MapView) {
                    // A long press at the middle of a map, where its camera points.
                    com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapView) pressed).getMap();
                    map.longClickMap(map.getCameraPosition().target);
                } else {
                    pressed.performLongClick();
                }
                break;
            case "type":
                // The first word is the key and the rest is the text, which may hold spaces; with
                // no text the field is emptied. If neither the view nor anything inside it is an
                // EditText, the cast throws, and the loop prints the error.
                String[] parts = argument.split("\\s+", 2);
                View field = find(parts[0]);
                if (!(field instanceof EditText)) {
                    // A row that holds the field: the field inside it.
                    List<View> inside = new ArrayList<>();
                    collect(field, inside);
                    for (View v : inside) {
                        if (v instanceof EditText) {
                            field = v;
                            break;
                        }
                    }
                }
                field.requestFocus(); // typed into, so focused (the keyboard's action key goes to it)
                ((EditText) field).setText(parts.length > 1 ? parts[1] : "");
                ((EditText) field).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                break;
            case "fix":
                // Needs two numbers. Fewer, or a word that is not a number, throws, and the loop
                // prints the error.
                String[] latLng = argument.split("\\s+");
                giveLocation(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                break;
            case "drag":
                String[] drag = argument.split("\\s+");
                drag(find(drag[0]), Integer.parseInt(drag[1]));
                break;
            case "link":
                if (!link(argument)) {
                    throw new IllegalArgumentException("no link " + argument + " on a shown page");
                }
                break;
            case "scroll":
                if (!scroll(argument)) {
                    throw new IllegalArgumentException("no list row " + argument);
                }
                break;
            case "pin":
                // A tap on the map's marker with that title (markers are drawn, not views).
                if (!pin(argument)) {
                    throw new IllegalArgumentException("no shown marker " + argument);
                }
                break;
            case "network":
                network(argument.equals("on"));
                break;
            case "hold":
                String[] held = argument.split("\\s+");
                hold(activity, Double.parseDouble(held[0]), Double.parseDouble(held[1]));
                break;
            case "back":
                // A shown dialog takes the back key first, as on a device.
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                // wait and show return at once, without the extra 500 ms that follows the other
                // commands.
                waitFor(argument.isEmpty() ? 1000 : Long.parseLong(argument));
                return screen();
            case "show":
                return screen();
            // An unknown command returns the list of commands and does not show the screen.
            default:
                return "commands: tap ID|TEXT, long ID|TEXT, type ID|TEXT WORDS, fix LAT LNG, drag ID DY, link TEXT, scroll TEXT, pin TITLE, network on|off, hold HEADING TILT, back, wait [MS], show, quit";
        }
        // Half a second for the command's work to settle before the screen is read.
        waitFor(500);
        return screen();
    }

    private static android.hardware.Sensor accelerometer;
    private static android.hardware.Sensor magnetometer;

    /**
     * Reads the accelerometer and magnetometer fields. hold() therefore needs
     * fitSensorsAndCamera() to have run first, or the events carry no sensor.
     */
    private static org.robolectric.shadows.ShadowSensorManager sensors(MainActivity activity) {
        return Shadows.shadowOf((android.hardware.SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE));
    }

    /** A phone's sensors: an accelerometer, a magnetometer (no orientation sensor) and a back camera. */
    public static void fitSensorsAndCamera(MainActivity activity) {
        accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        magnetometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
        sensors(activity).addSensor(accelerometer);
        sensors(activity).addSensor(magnetometer);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is a back camera.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The phone faces the heading (degrees from north), its top tilted forward from upright by
     * tilt degrees (90: lying flat, screen up). The sensors read gravity and a field of 30 uT
     * north and 35 uT down in the phone's axes.
     */
    private static void hold(MainActivity activity, double heading, double tilt) {
        // World axes here are x east, y north, z up. The phone's axes are x to its right, y to its
        // top and z out of the screen. Heading 0, tilt 0 (upright, facing north) gives x =
        // (1,0,0), y = (0,0,1) and z = (0,-1,0). The accelerometer then reads (0, 9.81, 0) and the
        // magnetometer (0, -35, -30). Tilt 90 gives y = (0,1,0) and z = (0,0,1), so the
        // accelerometer reads (0, 0, 9.81).
        double h = Math.toRadians(heading);
        double t = Math.toRadians(tilt);
        double[] forward = {Math.sin(h), Math.cos(h), 0};
        double[] up = {0, 0, 1};
        double[] x = {Math.cos(h), -Math.sin(h), 0};
        // The top axis turns from up towards forward by the tilt: cos(t)·up + sin(t)·forward.
        double[] y = {Math.cos(t) * up[0] + Math.sin(t) * forward[0], Math.cos(t) * up[1] + Math.sin(t) * forward[1], Math.cos(t) + Math.sin(t) * forward[2]};
        // z is x × y, so the three axes stay right-handed as the sensors expect.
        double[] z = {x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2], x[0] * y[1] - x[1] * y[0]};
        // 30 uT toward north and 35 uT downward, in world axes.
        double[] field = {0, 30, -35};
        sensors(activity).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(reading(up, 9.81, x, y, z)).setTimestamp(System.nanoTime()).build());
        sensors(activity).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(reading(field, 1, x, y, z)).setTimestamp(System.nanoTime()).build());
    }

    /**
     * Projects a world vector onto the phone's three axes and scales it. The axes must be unit
     * length for the reading to keep the vector's size.
     */
    private static float[] reading(double[] world, double scale, double[] x, double[] y, double[] z) {
        return new float[] {(float) (scale * dot(world, x)), (float) (scale * dot(world, y)), (float) (scale * dot(world, z))};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * The view that takes a finger on this one: a group passes it on to its children there; a
     * plain view that does not take it leaves it to the nearest clickable view above it.
     */
    private static View clickable(View view) {
        // A group gets the touch itself and routes it to the child under the finger.
        if (view instanceof ViewGroup) {
            return view;
        }
        // Walks up through parents that are views and stops at the window root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                return v;
            }
        }
        return view;
    }

    /**
     * A finger down at the middle of the view, moved by dy pixels in 10-pixel steps, held still and
     * lifted (a slow drag that ends at rest, as when a wheel picker is scrolled by one or more rows).
     */
    private static void drag(View view, int dy) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        List<android.view.MotionEvent> events = new ArrayList<>();
        events.add(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        int moved = 0;
        long time = now;
        // Steps of 10 px, 20 ms apart, with the last step cut to land on dy. For example, dy = 25
        // moves to 10, 20 and 25 at +20, +40 and +60 ms. A dy of 0 skips the loop and sends only
        // down, still and up.
        while (moved != dy) {
            moved = dy > 0 ? Math.min(dy, moved + 10) : Math.max(dy, moved - 10);
            time += 20;
            events.add(android.view.MotionEvent.obtain(now, time, android.view.MotionEvent.ACTION_MOVE, x, y + moved, 0));
        }
        // A still sample 300 ms after the last step, so the movement ends at rest before the
        // finger lifts rather than in a fling.
        events.add(android.view.MotionEvent.obtain(now, time + 300, android.view.MotionEvent.ACTION_MOVE, x, y + moved, 0));
        events.add(android.view.MotionEvent.obtain(now, time + 600, android.view.MotionEvent.ACTION_UP, x, y + moved, 0));
        for (android.view.MotionEvent event : events) {
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The device's network comes or goes: the connectivity state changes and its broadcast is sent,
     * and while it is gone no host answers.
     */
    public static void network(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // The server's answering is set before the broadcast, so a receiver that retries at once
        // sees the new state.
        standin.StandIn.setAnswering(connected);
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Taps the link whose text holds the given text on the last shown web page that has one. */
    private static boolean link(String text) {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        // From the end, so the last shown page with the link is used.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof android.webkit.WebView) {
                HostShadows.LoadingWebView page = org.robolectric.shadow.api.Shadow.extract(views.get(i));
                if (page.clickLink(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scrolls the last shown list that has a row holding the text so that row is shown (a swipe). */
    private static boolean scroll(String text) {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof android.widget.ListView) {
                android.widget.ListView list = (android.widget.ListView) views.get(i);
                for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
                    List<View> row = new ArrayList<>();
                    // Each row is built fresh from the adapter, so rows not yet laid out are
                    // searched too. The list then scrolls by selecting that position.
                    collect(list.getAdapter().getView(position, null, list), row);
                    for (View v : row) {
                        if (textOf(v) != null && textOf(v).contains(text)) {
                            list.setSelection(position);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** A finger down and up at the middle of the view, as the screen would deliver it. */
    public static void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        // The finger lifts 50 ms after it goes down.
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The visible views of every window, one a line, indented by depth. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            out.append("== window\n");
            describe(root, 0, out);
        }
        // The latest toast of the run, if any.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("== latest toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Only visible windows are listed; dialogs and popups add their own roots.
            if (root != null && root.getVisibility() == View.VISIBLE) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = textOf(view);
        // A group with no id, text or string tag is left out, but its children are still walked at
        // the same depth.
        boolean shown = id != null || text != null || view.getTag() instanceof String || !(view instanceof ViewGroup);
        if (shown) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (view.getTag() instanceof String) {
                out.append(" [").append(view.getTag()).append(']');
            }
            if (view instanceof jp.minodex.guide.view.ArIndicatorView) {
                out.append(" x=").append(Math.round(((jp.minodex.guide.view.ArIndicatorView) view).getPositionX()));
            }
            out.append('\n');
        }
        if (view instanceof com.google.android.gms.maps.MapView && ((com.google.android.gms.maps.MapView) view).getMap() != null) {
            for (com.google.android.gms.maps.model.Marker marker : ((com.google.android.gms.maps.MapView) view).getMap().getMarkers()) {
                // Markers are indented one level deeper than their map.
                for (int i = 0; i <= depth; i++) {
                    out.append("  ");
                }
                out.append("Marker \"").append(marker.getTitle()).append("\"\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), shown ? depth + 1 : depth, out);
            }
        }
    }

    /** Taps the marker with the given title on the last shown map that has one. */
    private static boolean pin(String title) {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof com.google.android.gms.maps.MapView && ((com.google.android.gms.maps.MapView) views.get(i)).getMap() != null) {
                com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapView) views.get(i)).getMap();
                for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
                    if (title.equals(marker.getTitle())) {
                        map.clickMarker(marker);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // An id with no resource entry gives no name instead of an error.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String textOf(View view) {
        if (view instanceof android.webkit.WebView) {
            return ((HostShadows.LoadingWebView) org.robolectric.shadow.api.Shadow.extract(view)).pageText();
        }
        if (view instanceof jp.minodex.guide.view.ArPlaceIndicatorView && ((jp.minodex.guide.view.ArPlaceIndicatorView) view).getPlace() != null) {
            return ((jp.minodex.guide.view.ArPlaceIndicatorView) view).getPlace().getTitle();
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // Empty text counts as none: no quotes are shown, and find() never matches on it.
        return text == null || text.length() == 0 ? null : text.toString();
    }

    /**
     * The last shown view whose id or tag is the key, else whose text is it, else whose text holds
     * it; one within the screen's bounds before one outside them.
     */
    public static View find(String key) {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        // Views within the screen first (a pager lays its neighbouring pages out beside it), then any.
        for (int pass = 0; pass < 6; pass++) {
            // From the end of the list, so the last view in tree order (the latest window, and the
            // child drawn last) wins.
            for (int i = views.size() - 1; i >= 0; i--) {
                View view = views.get(i);
                String text = textOf(view);
                if (pass < 3 && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
                    continue;
                }
                if ((pass % 3 == 0 && (key.equals(idName(view)) || key.equals(view.getTag())))
                        || (pass % 3 == 1 && key.equals(text))
                        || (pass % 3 == 2 && text != null && text.contains(key))) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no shown view " + key);
    }

    private static void collect(View view, List<View> views) {
        // An INVISIBLE or GONE view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    private static AdapterView<?> adapterViewOf(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AdapterView) {
                return (AdapterView<?>) parent;
            }
        }
        return null;
    }

    /**
     * Precondition: list is an ancestor of view, as adapterViewOf on the same view guarantees.
     * Otherwise the walk runs past the root.
     */
    private static View rowOf(AdapterView<?> list, View view) {
        View row = view;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }
}
