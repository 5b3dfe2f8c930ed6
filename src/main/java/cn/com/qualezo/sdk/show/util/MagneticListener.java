package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagneticListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    MagneticListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (SensorJsUtil.accelLock) {
            SensorJsUtil.gravityValues[0] = sensorEvent.values[0];
            SensorJsUtil.gravityValues[1] = sensorEvent.values[1];
            SensorJsUtil.gravityValues[2] = sensorEvent.values[2];
            int sqrt = (int) Math.sqrt(((SensorJsUtil.gravityValues[0] * SensorJsUtil.gravityValues[0]) + (SensorJsUtil.gravityValues[1] * SensorJsUtil.gravityValues[1]) + (SensorJsUtil.gravityValues[2] * SensorJsUtil.gravityValues[2])) * 1.0d);
            // Bucket the field strength into four levels
            if (sqrt < 150) {
                SensorJsUtil.spareCounterM = 1;
            } else if (sqrt >= 150 && sqrt < 300) {
                SensorJsUtil.spareCounterM = 2;
            } else if (sqrt >= 300 && sqrt < 500) {
                SensorJsUtil.spareCounterM = 3;
            } else if (sqrt >= 500) {
                SensorJsUtil.spareCounterM = 4;
            }
        }
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMagneticField, String.format(SensorJsUtil.magneticEventJs, Integer.valueOf(SensorJsUtil.spareCounterM), Float.valueOf(SensorJsUtil.gravityValues[0]), Float.valueOf(SensorJsUtil.gravityValues[1]), Float.valueOf(SensorJsUtil.gravityValues[2])));
    }
}
