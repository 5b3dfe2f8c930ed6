/*
 * Stores the pressure sensor's first value and forwards it unchanged to the web views as a
 * pressure event.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class PressureListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    PressureListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorJsUtil.pressureValue = sensorEvent.values[0];
        // Only values[0] is used; the other event slots are ignored.
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsPressure, String.format(SensorJsUtil.pressureEventJs, Float.valueOf(SensorJsUtil.pressureValue)));
    }
}
