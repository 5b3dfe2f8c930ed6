/*
 * Turns each reading plus the last stored magnetic components into a rotation matrix and
 * orientation angles, then converts the angles to degrees and remaps them. It sends two events:
 * the combined motion event with the new acceleration values, and an orientation event. Its
 * heading depends on the magnetic listener having stored components first.
 */
package cn.com.qualezo.sdk.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class OrientationListener implements SensorEventListener {
    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    OrientationListener() {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorJsUtil.accelValues[0] = sensorEvent.values[0];
        SensorJsUtil.accelValues[1] = sensorEvent.values[1];
        SensorJsUtil.accelValues[2] = sensorEvent.values[2];
        // Fills the shared rotation matrix from these readings and the magnetic listener's last
        // components. When SensorManager cannot compute a matrix it returns false, and the
        // previous matrix is left in place.
        SensorManager.getRotationMatrix(SensorJsUtil.rotationMatrix, null, SensorJsUtil.accelValues, SensorJsUtil.magneticValues);
        SensorManager.getOrientation(SensorJsUtil.rotationMatrix, SensorJsUtil.orientationAngles);
        // getOrientation yields azimuth, pitch and roll in radians; converting to degrees gives
        // azimuth in −180..180.
        SensorJsUtil.orientationAngles[0] = (float) Math.toDegrees(SensorJsUtil.orientationAngles[0]);
        SensorJsUtil.orientationAngles[1] = (float) Math.toDegrees(SensorJsUtil.orientationAngles[1]);
        SensorJsUtil.orientationAngles[2] = (float) Math.toDegrees(SensorJsUtil.orientationAngles[2]);
        // Map the azimuth onto a 0..360 degree heading
        if (-180.0f <= SensorJsUtil.orientationAngles[0] && SensorJsUtil.orientationAngles[0] <= -90.0f) {
            SensorJsUtil.orientationAngles[0] = Math.abs(SensorJsUtil.orientationAngles[0]) - 90.0f;
        } else {
            SensorJsUtil.orientationAngles[0] = 270.0f - SensorJsUtil.orientationAngles[0];
        }
        // Pitch is negated before sending.
        SensorJsUtil.orientationAngles[1] = -SensorJsUtil.orientationAngles[1];
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsMotion, String.format(SensorJsUtil.motionEventJs, Float.valueOf(SensorJsUtil.linearAccelValues[0]), Float.valueOf(SensorJsUtil.linearAccelValues[1]), Float.valueOf(SensorJsUtil.linearAccelValues[2]), Float.valueOf(SensorJsUtil.accelValues[0]), Float.valueOf(SensorJsUtil.accelValues[1]), Float.valueOf(SensorJsUtil.accelValues[2]), Float.valueOf(SensorJsUtil.rotationRates[1]), Float.valueOf(SensorJsUtil.rotationRates[2]), Float.valueOf(SensorJsUtil.rotationRates[0])));
        // Arguments are passed as pitch, roll, then the remapped heading.
        SensorJsUtil.sendJsToWebViews(SensorJsUtil.supportsOrientation, String.format(SensorJsUtil.orientationEventJs, Float.valueOf(SensorJsUtil.orientationAngles[1]), Float.valueOf(SensorJsUtil.orientationAngles[2]), Float.valueOf(SensorJsUtil.orientationAngles[0])));
    }
}
