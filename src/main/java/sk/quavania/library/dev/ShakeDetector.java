/*
 * Receives accelerometer events as a SensorEventListener and turns each reading into a g-force.
 * Readings at or below the threshold are ignored, and each shake reports the running count to the
 * listener. No state changes while no listener is set.
 */
package sk.quavania.library.dev;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes from accelerometer readings: a reading well above gravity is a shake, readings
 * within a short time of the last shake belong to it, and after a pause the count starts again.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * In multiples of gravity; a device at rest reads 1.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * 0.5 s in nanoseconds, the unit of SensorEvent.timestamp.
     */
    private static final long SHAKE_DEBOUNCE_NS = 500_000_000L;
    /**
     * 3 s in nanoseconds.
     */
    private static final long SHAKE_COUNT_RESET_NS = 3_000_000_000L;

    private OnShakeListener listener;
    private boolean shaken;
    private long lastShakeTimestamp;
    private int shakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }

        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: (0, 9.81, 0) gives 1.0 g, a device at rest; 27 m/s² on one axis gives about
        // 2.75 g, which counts as a shake.
        double gForce = Math.sqrt(x * x + y * y + z * z);

        if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }

        long now = event.timestamp;
        // The first shake skips both time checks.
        if (shaken) {
            if (now - lastShakeTimestamp < SHAKE_DEBOUNCE_NS) {
                return;
            }
            // Example: shakes at 0 s, 1 s and 5 s count 1, 2, then 1, since the 4 s gap is over 3
            // s. A reading 0.3 s after a shake returns early and leaves lastShakeTimestamp
            // unchanged.
            if (now - lastShakeTimestamp > SHAKE_COUNT_RESET_NS) {
                shakeCount = 0;
            }
        }

        shaken = true;
        lastShakeTimestamp = now;
        shakeCount++;
        listener.onShake(shakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake(int count);
    }
}
