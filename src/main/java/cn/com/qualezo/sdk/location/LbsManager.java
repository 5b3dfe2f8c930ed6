/*
 * Keeps the device's latest longitude and latitude in the static fields CacheConfig.offsetX and
 * offsetY. Building the singleton first fills them from the last known fix of each enabled
 * provider. It then subscribes to network-provider updates on the main looper, and each update
 * overwrites both fields. The started flag is set only when construction gets through without an
 * exception. getInstance builds a new instance each time the flag is false.
 */
package cn.com.qualezo.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.com.qualezo.sdk.base.util.CacheConfig;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.MplusManager;

/**
 * 定位: 取最近一次位置并监听网络定位, 经纬度写入 CacheConfig (offsetX 经度, offsetY 纬度)
 */
public class LbsManager implements LocationListener {
    public static boolean started = false;
    private static LbsManager instance;

    private LbsManager(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        MplusManager.setLocationManager(manager);
        try {
            // Providers are visited in list order, so among those with a fix the last one visited
            // sets the stored values.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Asks for updates at most every 300000 ms (5 minutes) and only after the device
                // has moved 100 metres.
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 60 * 1000L, 100, this, Looper.getMainLooper());
            }
            // Reached only when no earlier call threw, for example a SecurityException when
            // location permission is missing.
            started = true;
        } catch (Exception e) {
            MLogUtil.addErrorLog("lbs start failed: " + e);
        }
    }

    /**
     * 未能启动的定位在下次调用时重试
     */
    public static synchronized LbsManager getInstance(Context context) {
        // An instance is kept only while started is true. Otherwise each call constructs a new
        // one, which retries the providers and the listener registration.
        if (instance == null || !started) {
            instance = new LbsManager(context);
        }
        return instance;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Longitude goes into offsetX and latitude into offsetY, both written on every fix.
        CacheConfig.offsetX = location.getLongitude();
        CacheConfig.offsetY = location.getLatitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
