/*
 * Shares one set of device sensor listeners among the ad web views and passes readings to their
 * pages as JavaScript. registerSensors and unregisterSensors keep a reference count under a write
 * lock: the first registration looks up the sensors, records which capabilities exist and
 * registers listeners at game rate, and the count falling to zero unregisters them. Each of those
 * calls also adds or removes its web view in a shared list, which sendJsToWebViews walks under the
 * read lock to load a script into each view. pushSensorSupport reports the capability flags to one
 * page, so they read true only after a registration has initialised the sensors.
 */
package cn.com.qualezo.sdk.show.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.webkit.WebView;

import cn.com.qualezo.sdk.show.views.MplusWebView;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SensorJsUtil {
    /**
     * A model or product of "sdk", or a device of "generic", counts as an emulator; there register
     * and unregister return before changing the count.
     */
    private static boolean isRealDevice() {
        if ("sdk".equals(Build.MODEL) || "sdk".equals(Build.PRODUCT) || "generic".equals(Build.DEVICE)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Created lazily by getSensor or the register methods and then kept for the life of the
     * process.
     */
    private static SensorManager sensorManager;
    private static Sensor linearAccelSensor;
    private static Sensor accelerometer;
    private static Sensor magneticFieldSensor;
    private static Sensor gyroscope;
    private static Sensor lightSensor;
    private static Sensor ambientTemperatureSensor;
    private static Sensor pressureSensor;
    private static Sensor proximitySensor;

    static int lightLevel;
    static float[] orientationAngles = new float[3];
    static float[] accelValues = new float[3];
    static float[] magneticValues = new float[3];
    static float lightValue;
    static int magneticLevel = 0;
    static float temperatureCelsius;
    static float proximityDistance;
    static int proximityNear;
    static float pressureValue;
    static Object magneticLock = new Object();
    static float[] rotationRates = new float[3];
    static float[] linearAccelValues = new float[3];
    static float[] rotationMatrix = new float[9];
    static Object lightLock = new Object();
    static Object proximityLock = new Object();

    /**
     * Capability flags stay false until initSensors runs, then reflect which sensors the device
     * provides.
     */
    static boolean supportsMotion = false;
    static boolean supportsOrientation = false;
    static boolean supportsTemperature = false;
    static boolean supportsPressure = false;
    static boolean supportsProximity = false;
    static boolean supportsLight = false;
    static boolean supportsMagneticField = false;


    /**
     * Non-fair lock: the write side guards the count and the view list during registration
     * changes, and the read side guards iteration in sendJsToWebViews.
     */
    private static ReadWriteLock sensorLock = new ReentrantReadWriteLock(false);
    /**
     * Number of outstanding registrations; the listeners are registered while it is above zero.
     */
    private static int registerCount = 0;

    /**
     * Raw list of MplusWebView objects that accepts duplicates: a view registered twice is listed
     * twice and receives each script twice.
     */
    private static List webViews = new ArrayList();

    /**
     * Nine %s slots in this order: motion, orientation, temperature, pressure, proximity, light,
     * magnetic field, blow and vibrate; 'ambienttemperature' is always false.
     */
    private static String sensorSupportTemplate = "{'devicemotion':%s,'deviceorientation':%s,'temperature':%s,'ambienttemperature':false,'atmpressure':%s,'deviceproximity':%s,'devicelight':%s,'devicemagneticfield':%s,'blow':%s,'vibrate':%s}";
    /**
     * Each script first checks that sdkDeviceInfo exists, so a page without it ignores the call;
     * %f slots need float or double arguments, or String.format throws.
     */
    static String motionEventJs = "javascript: if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicemotion', { type:'devicemotion', acceleration: { x: %f, y: %f, z: %f }, accelerationIncludingGravity: { x: %f, y: %f, z: %f }, rotationRate: { beta: %f, gamma: %f, alpha: %f } });}void(0);";
    static String orientationEventJs = "javascript: if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('deviceorientation', { type:'deviceorientation',beta: %f, gamma: %f, alpha: %f})}void(0);";
    static String temperatureEventJs = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('temperature',{type:'temperature',f:'%f',c:'%f',k:'%f'})}";
    static String pressureEventJs = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('atmpressure',{type:'atmpressure', value:'%f'})}";
    static String proximityEventJs = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('deviceproximity',{type:'deviceproximity',value:'%s'})}";
    static String lightEventJs = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('devicelight',{type:'devicelight',value:'%s',lightvalue:'%f'})}";
    static String magneticEventJs = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('devicemagneticfield',{type:'devicemagneticfield',value:'%s',x:'%f',y:'%f',z:'%f'})}";

    static SensorEventListener linearAccelListener = new AccelerometerListener();
    static SensorEventListener accelListener = new OrientationListener();
    static SensorEventListener gyroListener = new GyroscopeListener();
    static SensorEventListener magneticListener = new MagneticListener();
    static SensorEventListener lightListener = new LightListener();
    static SensorEventListener proximityListener = new ProximityListener();
    static SensorEventListener pressureListener = new PressureListener();
    static SensorEventListener temperatureListener = new TemperatureListener();

    /**
     * Caches the SensorManager on first use and returns null when either the service or the
     * requested sensor is unavailable.
     */
    private static Sensor getSensor(Context context, int sensorType) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager == null)
            return null;

        return sensorManager.getDefaultSensor(sensorType);
    }

    /**
     * Only sensors still null are looked up, so later rounds reuse earlier lookups, while the
     * flags are recomputed on every call.
     */
    private static void initSensors(Context context) {
        if (linearAccelSensor == null) {
            linearAccelSensor = getSensor(context, Sensor.TYPE_LINEAR_ACCELERATION);
        }
        if (accelerometer == null) {
            accelerometer = getSensor(context, Sensor.TYPE_ACCELEROMETER);
        }

        if (gyroscope == null) {
            gyroscope = getSensor(context, Sensor.TYPE_GYROSCOPE);
        }

        if (magneticFieldSensor == null) {
            magneticFieldSensor = getSensor(context, Sensor.TYPE_MAGNETIC_FIELD);
        }

        if (lightSensor == null) {
            lightSensor = getSensor(context, Sensor.TYPE_LIGHT);
        }

        if (pressureSensor == null) {
            pressureSensor = getSensor(context, Sensor.TYPE_PRESSURE);
        }

        if (proximitySensor == null) {
            proximitySensor = getSensor(context, Sensor.TYPE_PROXIMITY);
        }

        if (ambientTemperatureSensor == null) {
            ambientTemperatureSensor = getSensor(context, Sensor.TYPE_TEMPERATURE);
        }

        // Motion needs linear acceleration, accelerometer and gyroscope all present, whereas
        // orientation needs only the accelerometer.
        supportsMotion = allNonNull(linearAccelSensor, accelerometer, gyroscope);
        supportsOrientation = allNonNull(accelerometer);
        supportsMagneticField = allNonNull(magneticFieldSensor);
        supportsTemperature = allNonNull(ambientTemperatureSensor);
        supportsLight = allNonNull(lightSensor);
        supportsPressure = allNonNull(pressureSensor);
        supportsProximity = allNonNull(proximitySensor);

    }

    public static void pushSensorSupport(Context context, WebView view) {
        // blow reports whether RECORD_AUDIO is granted and vibrate whether VIBRATE is granted; the
        // other flags come from the last initSensors run.
        String js = String.format(sensorSupportTemplate, String.valueOf(supportsMotion), String.valueOf(supportsOrientation), String.valueOf(supportsTemperature), String.valueOf(supportsPressure), String.valueOf(supportsProximity), String.valueOf(supportsLight), String.valueOf(supportsMagneticField), String.valueOf(hasRecordAudioPermission(context)), String.valueOf(hasVibratePermission(context)));
        MLogUtil.addLog("sensor js =" + js);
        String accJs = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.setSupports(" + js + ");}";
        view.loadUrl(accJs);

    }

    /**
     * Registers the sensor listeners on the first call and adds the web view
     * to the ones that receive sensor events.
     */
    public static void registerSensors(Context context, MplusWebView view) {
        try {
            // The lock is taken inside the try, and every early return passes through finally,
            // which releases it.
            sensorLock.writeLock().lock();

            if (!isRealDevice())
                return;
            if (sensorManager == null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            }

            if (sensorManager == null)
                return;

            // Post-increment, so the test sees the old count: going from 0 to 1 initialises and
            // registers, while going from 1 to 2 only adds the view.
            if ((registerCount++) <= 0) {

                initSensors(context);

                registerSensor(linearAccelSensor, linearAccelListener);
                registerSensor(accelerometer, accelListener);
                registerSensor(gyroscope, gyroListener);
                registerSensor(magneticFieldSensor, magneticListener);
                registerSensor(lightSensor, lightListener);
                registerSensor(proximitySensor, proximityListener);
                registerSensor(ambientTemperatureSensor, temperatureListener);
                registerSensor(pressureSensor, pressureListener);
            }
            // The view is added even if it is already in the list.
            if (view != null)
                webViews.add(view);
        } catch (Exception e) {
            MLogUtil.addErrorLog("SensorManager registerSensors is error," + e.getMessage());
        } finally {
            sensorLock.writeLock().unlock();
        }
    }

    private static void registerSensor(Sensor sensor,
                                       SensorEventListener listener) {
        // Absent hardware or a missing manager is skipped, so nothing is registered for it.
        if (sensorManager == null || sensor == null || listener == null)
            return;

        sensorManager.registerListener(listener, sensor,
                SensorManager.SENSOR_DELAY_GAME);

    }

    /**
     * Returns true for an empty argument list, since the loop never runs.
     */
    public static boolean allNonNull(Sensor... sensors) {
        for (Sensor s : sensors) {
            if (s == null)
                return false;
        }
        return true;
    }

    /**
     * Removes the web view and unregisters the sensor listeners once the last
     * registration is released.
     */
    public static void unregisterSensors(Context context, MplusWebView view) {
        try {
            sensorLock.writeLock().lock();

            if (!isRealDevice())
                return;
            if (sensorManager == null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            }

            if (sensorManager == null)
                return;

            // Pre-decrement, so going from 1 to 0 unregisters; an unmatched call takes the count
            // below zero, and the next register still sees a value at or below zero and registers
            // again.
            if ((--registerCount) <= 0) {

                unregisterSensor(linearAccelSensor, linearAccelListener);
                unregisterSensor(accelerometer, accelListener);
                unregisterSensor(gyroscope, gyroListener);
                unregisterSensor(magneticFieldSensor, magneticListener);
                unregisterSensor(lightSensor, lightListener);
                unregisterSensor(proximitySensor, proximityListener);
                unregisterSensor(ambientTemperatureSensor, temperatureListener);
                unregisterSensor(pressureSensor, pressureListener);
            }
            if (view != null)
                webViews.remove(view);
        } catch (Exception e) {
            MLogUtil.addErrorLog("SensorManager unRegisterSensors is error," + e.getMessage());
        } finally {
            sensorLock.writeLock().unlock();
        }
    }

    private static void unregisterSensor(Sensor sensor,
                                         SensorEventListener listener) {
        if (sensorManager == null || sensor == null || listener == null)
            return;

        sensorManager.unregisterListener(listener, sensor);
    }

    /**
     * Synchronized on the class so senders run one at a time, while the read lock keeps register
     * and unregister from changing the list mid-iteration.
     */
    synchronized static void sendJsToWebViews(boolean canCall, String js) {
        if (!canCall)
            return;

        sensorLock.readLock().lock();
        for (Object o : webViews) {
            MplusWebView wv = (MplusWebView) o;
            // Only views that report isExpandable receive the script, but the log line is written
            // for every listed view.
            if (wv.isExpandable()) {
                wv.loadUrl(js);
            }
            MLogUtil.addErrorLog("webview" + o.toString() + "loadSensorJS");
        }
        sensorLock.readLock().unlock();
    }

    private static boolean hasRecordAudioPermission(Context context) {
        // checkCallingOrSelfPermission counts the permission as granted if either the calling
        // process or this app holds it.
        int result = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasVibratePermission(Context context) {
        return PermissionUtil.hasPermission(context, Manifest.permission.VIBRATE);
    }
}
