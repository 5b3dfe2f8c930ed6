package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ProximityListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    ProximityListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (SensorJsUtil.magneticLock) {
            SensorJsUtil.spareFloatV = sensorEvent.values[0];
            if (SensorJsUtil.spareFloatV <= 3.0d) {
                SensorJsUtil.spareIntX = 1;
            } else {
                SensorJsUtil.spareIntX = 0;
            }
            SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsProximity, String.format(SensorJsUtil.proximityEventJs, Integer.valueOf(SensorJsUtil.spareIntX)));
        }
    }
}
