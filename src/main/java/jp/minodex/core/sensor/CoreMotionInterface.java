/*
 * Contract for a motion source that starts, optionally with a listener receiving two float arrays
 * per update.
 */
package jp.minodex.core.sensor;

public interface CoreMotionInterface {

    interface CoreMotionUpdateListener {

        // TODO: 数によって変化させる？
        void onUpdate(float[] gAccel, float[] gGyro);
    }

    void start();

    void start(CoreMotionUpdateListener update);

    void stop();
}
