/*
 * Tracks the device's attitude from the accelerometer and the magnetometer, and passes it to one
 * update listener together with the legacy orientation sensor's raw readings. start() registers
 * this object for whichever of those sensors exist. onSensorChanged() stores each reading and
 * recomputes the attitude from the latest stored values, and stop() unregisters everything. The
 * buffers are fields reused across events, so state carries over between callbacks.
 */
package jp.minodex.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * センサーにより取得された端末の方向と傾きをリアルタイム同期
 */
public class CoreMotionTracker implements SensorEventListener, CoreMotionInterface {

    private Context context;

    private SensorManager manager;

    /**
     * 16 entries make 4x4 matrices, a size that getRotationMatrix, remapCoordinateSystem and
     * getOrientation accept as well as 3x3.
     */
    private static final int MATRIX_SIZE = 16;
    private float[] inR = new float[MATRIX_SIZE];
    private float[] outR = new float[MATRIX_SIZE];
    private float[] I = new float[MATRIX_SIZE];
    private float[] gravity = new float[3]; // 加速度
    private float[] geomagnetic = new float[3];
    private float[] orientation = new float[3];
    /**
     * Azimuth, pitch and roll in radians, written by getOrientation. The same array object goes to
     * the listener on every update and is overwritten by the next event, so a listener that keeps
     * values must copy them.
     */
    private float[] attitude = new float[3];

    private CoreMotionUpdateListener listener;

    public CoreMotionTracker(Context context) {
        this.context = context;
        this.manager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     > センサーが利用可能か確認
     */
    public boolean hasOrientationSensor() {
        // Scans every sensor on the device instead of asking for a default one, and returns true
        // at the first match; the two methods below repeat this scan for their own types.
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        for(Sensor sensor : sensors) {
            if(sensor.getType() == Sensor.TYPE_ORIENTATION) {
                return true;
            }
        }
        return false;
    }
    public boolean hasAccelerometerSensor() {
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        for(Sensor sensor : sensors) {
            if(sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                return true;
            }
        }
        return false;
    }
    public boolean hasMagneticFieldSensor() {
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        for(Sensor sensor : sensors) {
            if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                return true;
            }
        }
        return false;
    }

    /**
    > センサー類のリスナー解除
     */
    public void stop() {
        manager.unregisterListener(this);
    }

    /**
     > センサーの精度が変更されたときのイベント
     > 特に対応しない
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){
    }

    /**
     > センサ値が変更されたときのイベント
     @param event[in] センサーイベント
     */
    public void onSensorChanged(SensorEvent event){
        // Each event replaces only its own sensor's reading with a copy; the other two keep their
        // last values, which start as zeros.
        switch(event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
                this.gravity = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.geomagnetic = event.values.clone();
                break;
            case Sensor.TYPE_ORIENTATION:
                this.orientation = event.values.clone();
                break;
        }
        if(this.gravity == null || this.geomagnetic == null || this.orientation == null) {
            return;
        }

        // An event of any of the three types rebuilds the rotation from the latest gravity and
        // geomagnetic values, so the listener is called once per event of each registered sensor.
        SensorManager.getRotationMatrix(inR, I, gravity, geomagnetic);

        // 加速度および地場から角度を算出
        SensorManager.remapCoordinateSystem(inR,
                SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
        // With AXIS_X and AXIS_Y the remap keeps the device axes unchanged, so outR holds the same
        // rotation as inR before the angles are read from it.
        SensorManager.getOrientation(outR, attitude);

        if(this.listener != null) {
            this.listener.onUpdate(this.attitude, this.orientation);
        }
    }

    @Override
    public void start() {
        // The attitude needs both of these sensors, so neither is registered unless both exist;
        // the orientation sensor is registered on its own condition.
        if (hasAccelerometerSensor() && hasMagneticFieldSensor()){
            manager.registerListener(this,
                    manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME); // 加速度
            manager.registerListener(this,
                    manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_GAME); // 磁気
        }

        if (hasOrientationSensor()) {
            manager.registerListener(this,
                    manager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * センサーの開始
     */
    public void start(CoreMotionUpdateListener update) {
        // Sensors are registered before the listener is stored, so any event handled in between is
        // not delivered.
        start();
        this.listener = update;
    }
}
