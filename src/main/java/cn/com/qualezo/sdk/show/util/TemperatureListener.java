/*
 * Stores each temperature reading as Celsius and sends it to the web views in three scales.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class TemperatureListener implements SensorEventListener {
    private static final double ABS_ZERO_CELSIUS = 273.15d;

    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    TemperatureListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorJsUtil.temperatureCelsius = sensorEvent.values[0];
        // Arguments are Fahrenheit, Celsius, then Kelvin: a reading of 25 sends 77.0, 25.0 and
        // 298.15.
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsTemperature, String.format(SensorJsUtil.temperatureEventJs, Float.valueOf(32.0f + ((SensorJsUtil.temperatureCelsius * 9.0f) / 5.0f)), Float.valueOf(SensorJsUtil.temperatureCelsius), Double.valueOf(SensorJsUtil.temperatureCelsius + ABS_ZERO_CELSIUS)));
    }
}
