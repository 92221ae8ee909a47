/*
 * Combines accelerometer and magnetometer events into a device orientation and pushes it to two
 * optional image views and to a Callback. start() must be called to register for events; each
 * event replaces the stored reading of its own sensor, and once both readings exist every further
 * event recomputes heading, pitch, roll and field strength. The views are turned before the
 * callback is told.
 */
package com.rendanor.navigation.digital.compass.ultis.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

public class SensorListenerMaps implements SensorEventListener {

    // The screen that shows what the compass works out
    public interface Callback {
        void updateRoll(double pitch, double roll);

        void updateMagnetic(double magnetic);

        void changeCoordinate(float azimuth);
    }

    /**
     * Set by the owner after construction; when left null the view is skipped and only the
     * callback is told.
     */
    public ImageView arrowView;
    public ImageView ivNeedle;
    private final SensorManager sensorManager;
    private final Callback callback;
    /**
     * Latest raw readings, null until the first event of each sensor arrives.
     */
    private float[] gravity;
    private float[] geomagnetic;

    public SensorListenerMaps(Context context, Callback callback) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    public void start() {
        // Both sensors report to this same listener, told apart in onSensorChanged by sensor type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloned because the platform may reuse the values array for later events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // Both readings are needed; free fall or a reading along gravity gives no matrix
        float[] rotation = new float[9];
        if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
        // getOrientation gives azimuth in radians from -π to π; adding 360 and taking the
        // remainder maps -90° to 270°, so the heading always lies from 0 up to 360.
        float azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        double pitch = Math.toDegrees(orientation[1]);
        double roll = Math.toDegrees(orientation[2]);
        // The arrow turns against the heading, so it keeps pointing north
        if (arrowView != null) arrowView.setRotation(-azimuth);
        // The needle tilts by the roll angle in degrees.
        if (ivNeedle != null) ivNeedle.setRotation((float) roll);
        // On each usable event the callbacks run in this order: heading, then tilt, then field
        // strength.
        callback.changeCoordinate(azimuth);
        callback.updateRoll(pitch, roll);
        // Field strength is the length of the magnetometer vector in microtesla: (0, 20, -40)
        // gives about 44.7.
        callback.updateMagnetic(Math.sqrt(geomagnetic[0] * geomagnetic[0] + geomagnetic[1] * geomagnetic[1] + geomagnetic[2] * geomagnetic[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
