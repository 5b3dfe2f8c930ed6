package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    AccelerometerListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorJsUtil.magneticReadings[0] = sensorEvent.values[0];
        SensorJsUtil.magneticReadings[1] = sensorEvent.values[1];
        SensorJsUtil.magneticReadings[2] = sensorEvent.values[2];
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMotion, String.format(SensorJsUtil.motionEventJs, Float.valueOf(SensorJsUtil.magneticReadings[0]), Float.valueOf(SensorJsUtil.magneticReadings[1]), Float.valueOf(SensorJsUtil.magneticReadings[2]), Float.valueOf(SensorJsUtil.gyroValues[0]), Float.valueOf(SensorJsUtil.gyroValues[1]), Float.valueOf(SensorJsUtil.gyroValues[2]), Float.valueOf(SensorJsUtil.accelReadings[1]), Float.valueOf(SensorJsUtil.accelReadings[2]), Float.valueOf(SensorJsUtil.accelReadings[0])));
    }
}
