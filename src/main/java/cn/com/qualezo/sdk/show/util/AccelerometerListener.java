/*
 * Copies each reading from its sensor into SensorJsUtil's shared linear-acceleration array, then
 * pushes one combined motion event to the web views. The event's other slots come from whatever
 * acceleration and rotation-rate values the other listeners last stored.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    AccelerometerListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorJsUtil.linearAccelValues[0] = sensorEvent.values[0];
        SensorJsUtil.linearAccelValues[1] = sensorEvent.values[1];
        SensorJsUtil.linearAccelValues[2] = sensorEvent.values[2];
        // The rate array is passed in the order 1, 2, 0, as in the other motion senders, so the
        // format's last slot receives index 0.
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMotion, String.format(SensorJsUtil.motionEventJs, Float.valueOf(SensorJsUtil.linearAccelValues[0]), Float.valueOf(SensorJsUtil.linearAccelValues[1]), Float.valueOf(SensorJsUtil.linearAccelValues[2]), Float.valueOf(SensorJsUtil.accelValues[0]), Float.valueOf(SensorJsUtil.accelValues[1]), Float.valueOf(SensorJsUtil.accelValues[2]), Float.valueOf(SensorJsUtil.rotationRates[1]), Float.valueOf(SensorJsUtil.rotationRates[2]), Float.valueOf(SensorJsUtil.rotationRates[0])));
    }
}
