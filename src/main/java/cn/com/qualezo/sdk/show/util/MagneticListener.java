/*
 * Stores the three magnetic field components in SensorJsUtil's shared array and reduces their
 * vector length to one of four levels under SensorJsUtil.magneticLock. The level and components
 * are then sent to the web views as a magnetic event. The orientation listener also reads these
 * stored components to build its rotation matrix.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagneticListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    MagneticListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (SensorJsUtil.magneticLock) {
            SensorJsUtil.magneticValues[0] = sensorEvent.values[0];
            SensorJsUtil.magneticValues[1] = sensorEvent.values[1];
            SensorJsUtil.magneticValues[2] = sensorEvent.values[2];
            // The length is truncated to an int before bucketing, so components (30, 40, 0) give
            // 50, which is level 1, and (200, 0, 0) give 200, which is level 2.
            int fieldStrength = (int) Math.sqrt(((SensorJsUtil.magneticValues[0] * SensorJsUtil.magneticValues[0]) + (SensorJsUtil.magneticValues[1] * SensorJsUtil.magneticValues[1]) + (SensorJsUtil.magneticValues[2] * SensorJsUtil.magneticValues[2])) * 1.0d);
            // Bucket the field strength into four levels
            if (fieldStrength < 150) {
                SensorJsUtil.magneticLevel = 1;
            } else if (fieldStrength >= 150 && fieldStrength < 300) {
                SensorJsUtil.magneticLevel = 2;
            } else if (fieldStrength >= 300 && fieldStrength < 500) {
                SensorJsUtil.magneticLevel = 3;
            } else if (fieldStrength >= 500) {
                SensorJsUtil.magneticLevel = 4;
            }
        }
        // This send runs after the lock is released, so it reads the shared fields without holding
        // magneticLock.
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMagneticField, String.format(SensorJsUtil.magneticEventJs, Integer.valueOf(SensorJsUtil.magneticLevel), Float.valueOf(SensorJsUtil.magneticValues[0]), Float.valueOf(SensorJsUtil.magneticValues[1]), Float.valueOf(SensorJsUtil.magneticValues[2])));
    }
}
