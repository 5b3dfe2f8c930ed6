package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LightListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    LightListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (SensorJsUtil.orientationLock) {
            SensorJsUtil.spareFloatR = sensorEvent.values[0];
            // Bucket the light level into four levels
            if (SensorJsUtil.spareFloatR < 100.0f) {
                SensorJsUtil.spareIntS = 1;
            } else if (SensorJsUtil.spareFloatR >= 100.0f && SensorJsUtil.spareFloatR < 400.0f) {
                SensorJsUtil.spareIntS = 2;
            } else if (SensorJsUtil.spareFloatR >= 400.0f && SensorJsUtil.spareFloatR < 10000.0f) {
                SensorJsUtil.spareIntS = 3;
            } else if (SensorJsUtil.spareFloatR >= 10000.0f) {
                SensorJsUtil.spareIntS = 4;
            }
            SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsLight, String.format(SensorJsUtil.lightEventJs, Integer.valueOf(SensorJsUtil.spareIntS), Float.valueOf(SensorJsUtil.spareFloatR)));
        }
    }
}
