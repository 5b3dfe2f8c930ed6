/*
 * Stores the latest ambient light reading and sorts it into one of four levels under
 * SensorJsUtil.lightLock. It then forwards the level and raw value to the web views as a light
 * event.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LightListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    LightListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (SensorJsUtil.lightLock) {
            SensorJsUtil.lightValue = sensorEvent.values[0];
            // Bucket the light level into four levels
            if (SensorJsUtil.lightValue < 100.0f) {
                SensorJsUtil.lightLevel = 1;
            } else if (SensorJsUtil.lightValue >= 100.0f && SensorJsUtil.lightValue < 400.0f) {
                SensorJsUtil.lightLevel = 2;
            } else if (SensorJsUtil.lightValue >= 400.0f && SensorJsUtil.lightValue < 10000.0f) {
                SensorJsUtil.lightLevel = 3;
            } else if (SensorJsUtil.lightValue >= 10000.0f) {
                SensorJsUtil.lightLevel = 4;
            }
            // Sending inside the lock keeps the level and value in one event from the same
            // reading.
            SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsLight, String.format(SensorJsUtil.lightEventJs, Integer.valueOf(SensorJsUtil.lightLevel), Float.valueOf(SensorJsUtil.lightValue)));
        }
    }
}
