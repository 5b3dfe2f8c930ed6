/*
 * Converts each gyroscope reading from radians per second to degrees per second and stores it in
 * SensorJsUtil's shared rotation-rate array. It then sends the same combined motion event as the
 * acceleration listeners, so every sensor update refreshes all motion fields in the page.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class GyroscopeListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    GyroscopeListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Math.toDegrees scales by 180/π, so a reading of 3.1416 rad/s is stored as about 180
        // deg/s.
        SensorJsUtil.rotationRates[0] = (float) Math.toDegrees(sensorEvent.values[0]);
        SensorJsUtil.rotationRates[1] = (float) Math.toDegrees(sensorEvent.values[1]);
        SensorJsUtil.rotationRates[2] = (float) Math.toDegrees(sensorEvent.values[2]);
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMotion, String.format(SensorJsUtil.motionEventJs, Float.valueOf(SensorJsUtil.linearAccelValues[0]), Float.valueOf(SensorJsUtil.linearAccelValues[1]), Float.valueOf(SensorJsUtil.linearAccelValues[2]), Float.valueOf(SensorJsUtil.accelValues[0]), Float.valueOf(SensorJsUtil.accelValues[1]), Float.valueOf(SensorJsUtil.accelValues[2]), Float.valueOf(SensorJsUtil.rotationRates[1]), Float.valueOf(SensorJsUtil.rotationRates[2]), Float.valueOf(SensorJsUtil.rotationRates[0])));
    }
}
