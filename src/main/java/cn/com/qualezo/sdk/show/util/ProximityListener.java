/*
 * Reduces each proximity reading to a near flag under SensorJsUtil.proximityLock and forwards that
 * flag to the web views.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ProximityListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    ProximityListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (SensorJsUtil.proximityLock) {
            SensorJsUtil.proximityDistance = sensorEvent.values[0];
            // Distances of 3.0 or less count as near, so 0 gives 1 and 5 gives 0; only the flag is
            // sent, not the distance.
            if (SensorJsUtil.proximityDistance <= 3.0d) {
                SensorJsUtil.proximityNear = 1;
            } else {
                SensorJsUtil.proximityNear = 0;
            }
            SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsProximity, String.format(SensorJsUtil.proximityEventJs, Integer.valueOf(SensorJsUtil.proximityNear)));
        }
    }
}
