package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;
import jp.minodex.guide.view.ArDirectionIndicatorView;
import jp.minodex.guide.view.ArMeasureView;
import jp.minodex.guide.view.ArPlaceIndicatorView;
import jp.ogwork.camerafragment.camera.CameraFragment;
import standin.StandIn;

/** AR mode of the home tab's full map, run from MainActivity's start with the sensor shadows. */
@RunWith(RobolectricTestRunner.class)
public class ArModeTest {

    @After
    public void restore() {
        HomeFragment.FEED_DURATION = 6000;
        CoreLocationManager.getInstance().setMapViewLocation(null);
        StandIn.reset();
    }

    static HomeFragment openFullMap(MainActivity activity) throws Exception {
        HomeFragment home = HomeFragmentTest.openHome(activity);
        Launcher.command(activity, "tap map");
        Launcher.waitFor(1200);
        return home;
    }

    @Test
    public void withoutOrientationSensorsTheArButtonShowsTheUnavailableAlert() throws Exception {
        MainActivity activity = Launcher.start();
        HomeFragment home = openFullMap(activity);

        Launcher.command(activity, "tap map_button_ar");
        assertTrue(activity.findViewById(R.id.ok_button).isShown());
        Launcher.command(activity, "tap ok_button");
        assertTrue(activity.findViewById(R.id.ok_button) == null);
        assertEquals(View.GONE, home.getView().findViewById(R.id.ar_view_container).getVisibility());
        assertTrue(home.getView().findViewById(R.id.map_button_ar).isShown());
    }

    // ---- the device: its sensors, its camera and how it is held ----

    private Sensor accelerometer;
    private Sensor magnetometer;

    private ShadowSensorManager sensors(MainActivity activity) {
        return Shadows.shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** An accelerometer, a magnetometer (no orientation sensor) and a back camera. */
    private void fitSensorsAndCamera(MainActivity activity) {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors(activity).addSensor(accelerometer);
        sensors(activity).addSensor(magnetometer);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The device faces the heading (degrees from north), its top tilted forward from upright by
     * tilt degrees (90: lying flat, screen up). The sensors read gravity and a field of 30 uT
     * north and 35 uT down in the device's axes.
     */
    private void hold(MainActivity activity, double heading, double tilt) throws Exception {
        double h = Math.toRadians(heading);
        double t = Math.toRadians(tilt);
        double[] forward = {Math.sin(h), Math.cos(h), 0};
        double[] up = {0, 0, 1};
        double[] x = {Math.cos(h), -Math.sin(h), 0};
        double[] y = {Math.cos(t) * up[0] + Math.sin(t) * forward[0], Math.cos(t) * up[1] + Math.sin(t) * forward[1], Math.cos(t) + Math.sin(t) * forward[2]};
        double[] z = {x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2], x[0] * y[1] - x[1] * y[0]};
        double[] field = {0, 30, -35};
        sensors(activity).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(reading(up, 9.81, x, y, z)).setTimestamp(System.nanoTime()).build());
        sensors(activity).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(reading(field, 1, x, y, z)).setTimestamp(System.nanoTime()).build());
        for (int i = 0; i < 10; i++) {
            long t0 = System.currentTimeMillis();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            System.out.println("DBG idle " + i + " took " + (System.currentTimeMillis() - t0) + " uptime " + android.os.SystemClock.uptimeMillis());
        }
    }

    private static float[] reading(double[] world, double scale, double[] x, double[] y, double[] z) {
        return new float[] {(float) (scale * dot(world, x)), (float) (scale * dot(world, y)), (float) (scale * dot(world, z))};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    static ArPlaceIndicatorView indicator(ViewGroup subviews, String title) {
        for (ArPlaceIndicatorView view : children(subviews, ArPlaceIndicatorView.class)) {
            if (view.getPlace().getTitle().equals(title)) {
                return view;
            }
        }
        throw new AssertionError("no indicator for " + title);
    }

    /** Where an indicator sits with the heading facing it exactly: its content centred. */
    static float centred(View view, ArPlaceIndicatorView indicator) {
        return (indicator.getWidth() - indicator.getContentWidth()) / 2f;
    }

    @Test
    public void arLayoutPlacesEachShelterAtItsBearingAndSlidesWithTheHeading() throws Exception {
        MainActivity activity = Launcher.start();
        fitSensorsAndCamera(activity);
        HomeFragment home = openFullMap(activity);
        View view = home.getView();

        Launcher.command(activity, "tap map_button_ar");
        Launcher.waitFor(1500);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_view_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_container).getVisibility());

        // The back camera fills its container: the preview is sized to cover it.
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG_CAMERA_FRAGMENT);
        View container = view.findViewById(R.id.ar_camera_container);
        assertTrue(camera.getView().getParent() == container);
        SurfaceView preview = children((ViewGroup) camera.getView(), SurfaceView.class).get(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder); // the surface appears on screen
        }
        ViewGroup.LayoutParams size = preview.getLayoutParams();
        assertTrue(size.width + "x" + size.height, size.width >= container.getWidth() && size.height >= container.getHeight());

        // Upright, facing 皇居外苑 (bearing 266 from the fix): it sits in the middle, with the
        // strip, the four direction labels and the needle.
        FrameLayout subviews = (FrameLayout) view.findViewById(R.id.ar_subview_container);
        hold(activity, 266, 10);
        assertEquals(1, children(subviews, ArMeasureView.class).size());
        assertEquals(4, children(subviews, ArDirectionIndicatorView.class).size());
        assertEquals(2, children(subviews, ArPlaceIndicatorView.class).size());
        assertEquals(1, children(subviews, ImageView.class).size());
        ArPlaceIndicatorView kokyo = indicator(subviews, "皇居外苑");
        ArPlaceIndicatorView forum = indicator(subviews, "東京国際フォーラム");
        float degree = activity.getWindowManager().getDefaultDisplay().getWidth() / 37.8f;
        assertEquals(centred(view, kokyo), kokyo.getPositionX(), degree);
        assertEquals(View.GONE, view.findViewById(R.id.ar_compass_container).getVisibility());

        // Turning to 224 brings 東京国際フォーラム to the middle; 皇居外苑 slides 42 degrees right.
        hold(activity, 224, 10);
        assertEquals(centred(view, forum), forum.getPositionX(), degree);
        assertEquals(centred(view, kokyo) + 42 * degree, kokyo.getPositionX(), degree);

        // Lying flat, the compass dial shows instead.
        hold(activity, 224, 90);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ar_compass_container).getVisibility());
    }
}
