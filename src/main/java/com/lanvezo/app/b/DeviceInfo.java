/*
 * Builds a map of device, app, network and stored-location fields for log requests.
 * getDeviceParams gathers each value through small helpers that swallow exceptions and return a
 * default, and through NetworkUtil, ScreenUtil, StorePictureThread and SharedPrefs. The MAC
 * address and device ID are kept in static fields, and the device ID is fetched only while the
 * cached value is empty. Every put comes after every lookup, so an exception from a lookup returns
 * an empty map rather than a partial one.
 */
package com.lanvezo.app.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanvezo.app.util.NetworkUtil;
import com.lanvezo.app.util.ScreenUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public final class DeviceInfo {
    /**
     * Overwritten on every call, so it holds the last normalized MAC.
     */
    private static String macAddress = "";

    private static String imei = "";
    public static HashMap<String, String> getDeviceParams(Context context)
    {
        HashMap<String, String> map = new HashMap<>();
        try
        {
            String brand = urlEncode(Build.BRAND);
            String mn = Build.MODEL;
            String os = Build.VERSION.RELEASE;
            String sdkInt = String.valueOf(Build.VERSION.SDK_INT);
            String cpuBits = StorePictureThread.getCpuBits();
            macAddress = NetworkUtil.getMacAddress(context);
            if (macAddress == null) {
                macAddress = "00-00-00-00-00-00";
            }
            // Strips both separator styles; for example, "00-00-00-00-00-00" becomes
            // "000000000000".
            macAddress = macAddress.replace(":", "");
            macAddress = macAddress.replace("-", "");
            // Cached across calls: once non-empty, later calls reuse it without asking NetworkUtil
            // again.
            if (imei.length() == 0) {
                imei = NetworkUtil.getDeviceId(context);
            }
            String imeiCode = imei;

            int screenHeight = ScreenUtil.getScreenHeight(context);
            int screenWidth = ScreenUtil.getScreenWidth(context);
            // For example, width 1080 and height 1920 give "1080x1920".
            String rs = screenWidth  + "x" + screenHeight;
            String anm = cn.com.qualezo.sdk.util.DeviceInfo.getAppName(context);
            String pnm = cn.com.qualezo.sdk.util.DeviceInfo.getPackageName(context);
            String avn = getAppVersion(context);
            String net = getNetworkType(context);
            String mnc = getOperatorCode(context);
            // Falls back to "," when nothing is stored under "location".
            String lct = SharedPrefs.get(context, "location", ",");
            map.put("bn", brand);
            map.put("mn", mn);
            map.put("os", "Android");
            map.put("osv", os);
            map.put("sdk_int", sdkInt);
            map.put("cpu_bits", cpuBits);
            map.put("mac", macAddress);
            map.put("imei", imeiCode);
            map.put("rs", rs);
            map.put("anm", anm);
            map.put("pnm", pnm);
            map.put("avn", avn);
            map.put("net", net);
            map.put("mnc", mnc);
            map.put("lct", lct);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Returns "" when encoding fails, for example on a null brand, because URLEncoder.encode
     * throws on null.
     */
    private static String urlEncode(String str){
        String result = "";
        try {
            result = URLEncoder.encode(str,"UTF-8");
        }catch (Exception e){

        }
        return result;
    }

    private static String getNetworkType(Context context)
    {
        String type = "";
        try
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            // Any failure, such as getActiveNetworkInfo returning null when there is no active
            // network, leaves type as "".
            type = manager.getActiveNetworkInfo().getTypeName();
        }
        catch (Exception e)
        {
        }
        // An empty or null type name is reported as "WIFI".
        if ((type == null) || (type.equals(""))) {
            type = "WIFI";
        }
        return type;
    }

    private static String getOperatorCode(Context context)
    {
        String numeric = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getNetworkOperator gives the numeric MCC plus MNC; the value stays "" if the service
            // lookup or call throws.
            numeric = telephonyManager.getNetworkOperator();
        }
        catch (Exception e)
        {
        }
        return numeric;
    }

    /**
     * Returns "" for a null context or a failed lookup; the versionName read from PackageInfo may
     * itself be null.
     */
    private static String getAppVersion(Context context)
    {
        String versionName = "";
        if (context == null) {
            versionName = "";
        } else {
            try
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
            catch (Exception e)
            {
            }
        }
        return versionName;
    }
}
