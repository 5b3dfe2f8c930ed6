package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class OrientationListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    OrientationListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorJsUtil.gyroValues[0] = sensorEvent.values[0];
        SensorJsUtil.gyroValues[1] = sensorEvent.values[1];
        SensorJsUtil.gyroValues[2] = sensorEvent.values[2];
        SensorManager.getRotationMatrix(SensorJsUtil.rotationMatrix, null, SensorJsUtil.gyroValues, SensorJsUtil.gravityValues);
        SensorManager.getOrientation(SensorJsUtil.rotationMatrix, SensorJsUtil.accelValues);
        SensorJsUtil.accelValues[0] = (float) Math.toDegrees(SensorJsUtil.accelValues[0]);
        SensorJsUtil.accelValues[1] = (float) Math.toDegrees(SensorJsUtil.accelValues[1]);
        SensorJsUtil.accelValues[2] = (float) Math.toDegrees(SensorJsUtil.accelValues[2]);
        // Map the azimuth onto a 0..360 degree heading
        if (-180.0f <= SensorJsUtil.accelValues[0] && SensorJsUtil.accelValues[0] <= -90.0f) {
            SensorJsUtil.accelValues[0] = Math.abs(SensorJsUtil.accelValues[0]) - 90.0f;
        } else {
            SensorJsUtil.accelValues[0] = 270.0f - SensorJsUtil.accelValues[0];
        }
        SensorJsUtil.accelValues[1] = -SensorJsUtil.accelValues[1];
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMotion, String.format(SensorJsUtil.motionEventJs, Float.valueOf(SensorJsUtil.magneticReadings[0]), Float.valueOf(SensorJsUtil.magneticReadings[1]), Float.valueOf(SensorJsUtil.magneticReadings[2]), Float.valueOf(SensorJsUtil.gyroValues[0]), Float.valueOf(SensorJsUtil.gyroValues[1]), Float.valueOf(SensorJsUtil.gyroValues[2]), Float.valueOf(SensorJsUtil.accelReadings[1]), Float.valueOf(SensorJsUtil.accelReadings[2]), Float.valueOf(SensorJsUtil.accelReadings[0])));
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsOrientation, String.format(SensorJsUtil.orientationEventJs, Float.valueOf(SensorJsUtil.accelValues[1]), Float.valueOf(SensorJsUtil.accelValues[2]), Float.valueOf(SensorJsUtil.accelValues[0])));
    }
}
