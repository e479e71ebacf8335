/*
 * Singleton that runs a CoreMotionTracker, tracks whether the device is held upright, and forwards
 * each sensor update to one listener. prepare() must run before start or stop, since both use the
 * tracker it creates. When started with a listener, this object receives the tracker's updates,
 * updates the upright flag from pitch with hysteresis, and passes the arrays on unchanged.
 */
package jp.minodex.core.sensor;

import android.content.Context;

public class CoreMotionManager implements CoreMotionInterface, CoreMotionInterface.CoreMotionUpdateListener {
    private static CoreMotionManager ourInstance = new CoreMotionManager();

    private CoreMotionTracker    tracker;
    private CoreMotionUpdateListener listener;
    private boolean isRunning;
    private boolean isDeviceRising = true;
    // どの程度だと、立てた状態もしくは上を向いているとするか
    protected static final long PITCH_DEGREE_MARGIN  = 30;


    public static CoreMotionManager getInstance() {
        return ourInstance;
    }

    private CoreMotionManager() {
    }

    public void prepare(Context c) {
        // Each call stops a running tracker before replacing it.
        if (isRunning) {
            stop();
        }
        tracker = new CoreMotionTracker(c);
    }

    public boolean enableSensor() {
        // 方位センサー、もしくは磁気センサーと加速センサーを保有している場合
        // 加速センサーの返り値から計算して向きを出してやることが可能
        return (tracker.hasOrientationSensor()
                || (tracker.hasAccelerometerSensor() && tracker.hasMagneticFieldSensor())) ? true : false;
    }

    public boolean hasOrientationSensor() {
        return tracker.hasOrientationSensor();
    }

    public boolean isRising() {
        return isDeviceRising;
    }

    /**
     * Starts the tracker without registering this object, so no updates are forwarded and isRising
     * does not change.
     */
    public void start() {
        if (!isRunning) {
            tracker.start();
            isRunning = true;
        }
    }

    /**
     * A call while already running is ignored, so the first listener stays.
     */
    public void start(CoreMotionUpdateListener update) {
        if (!isRunning) {
            tracker.start(this);
            listener = update;
            isRunning = true;
        }
    }

    public void stop() {
        tracker.stop();
        isRunning = false;
    }

    // attitude: yaw/pitch/roll = z/x/y
    // orientation: 0 - 360
    @Override
    public void onUpdate(float[] attitude, float[] orientation) {
        if (listener != null) {
            // TODO: orientationが使えないと困るが
            long pitchDegree =   (getInstance().hasOrientationSensor()) ?
                    Math.round(orientation[1]) * (-1) :
                    Math.round(Math.toDegrees(attitude[1]))  * (-1) ;

            // Hysteresis: the flag clears above 45 degrees and sets again only below 90 - 2 × 30 =
            // 30. Example: 50 clears it, 40 keeps it cleared, and 25 sets it again.
            if (isDeviceRising && (pitchDegree > 45)) {
                // 前後高低制御
                isDeviceRising = false;
            } else if (!isDeviceRising && (pitchDegree < (90 - PITCH_DEGREE_MARGIN * 2))) {
                isDeviceRising = true;
            }

            listener.onUpdate(attitude, orientation);
        }
    }

}
