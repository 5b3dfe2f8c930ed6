/*
 * Collects device identifiers and screen size into static fields so later calls can read them
 * through plain getters. init must run first. It fills the display, IMEI, IMSI, MAC, local IP
 * address and a random UUID from the context held by Global. Until then the identifier getters
 * return null, and width and height read fields that only init sets. Missing telephony IDs are
 * stored as "0", and a missing MAC is replaced by an MD5 hex digest of the IMEI joined with the
 * Android ID. getWifiMacAddress works on its own and reads the wlan0 interface directly.
 */
package io.cynoto.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import io.cynoto.global.Global;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Cached values filled by init. imei and imsi become "0" when the platform reports none, and
     * uuid gets a fresh value on every init call.
     */
    private static String imei, mac, imsi, uuid, ipAddress;

    /**
     * Screen size, measured once on API levels that have Display.getSize. On older levels it stays
     * null and the display is queried directly.
     */
    private static Point point;

    private static Display display;

    private DeviceUtils() {
    }

    public static void init() {
        initSize();
        getImei(Global.getContext());
        getImsi(Global.getContext());
        getMac(Global.getContext());
        L.a("mac = " + mac);
        getLocalIPAddress();
        getUuidStr();
    }

    /**
     * Falls back to "0" when the subscriber ID is null, empty or the literal text "null", so
     * getCarrierName then matches none of its prefixes.
     */
    private static void getImsi(Context con) {
        TelephonyManager telManager = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        imsi = telManager.getSubscriberId();
        if (imsi == null || imsi.equals("") || imsi.equals("null"))
            imsi = "0";
    }

    /**
     * Scans all network interfaces for one named wlan0, ignoring case, and formats its hardware
     * address as colon-separated upper-case hex; for example, bytes 0x0A and 0xFF become "0A:FF".
     * Returns an empty string when no such interface exists, when it has no hardware address, or
     * when enumeration throws.
     */
    public static String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon left by the last "%02X:"; the length check keeps an
                // empty address from failing here.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Takes the MAC from the current Wi-Fi connection info. When it is null, empty or the text
     * "null", the hashed ID from getUniqId is used instead.
     */
    private static void getMac(Context con) {
        WifiManager wifi = (WifiManager) con
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        mac = info.getMacAddress();

        if (mac == null || mac.equals(""))
            mac = getUniqId();
        else if (mac.equals("null"))
            mac = getUniqId();
    }

    /**
     * Builds a 32-character upper-case hex ID from the MD5 of the IMEI text (or "0") followed by
     * the Android ID. A null Android ID is joined as the text "null" by string concatenation.
     */
    private static String getUniqId() {
        String m_szAndroidID = Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String m_szLongID = getImei(Global.getContext()) + m_szAndroidID;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        byte p_md5Data[] = m.digest();

        String m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            // Masks to 0..255 so negative bytes print as two hex digits. Values up to 0xF get a
            // leading zero, so 0x07 becomes "07" and -1 becomes "ff" before upper-casing.
            int b = (0xFF & p_md5Data[i]);
            if (b <= 0xF)
                m_szUniqueID += "0";
            m_szUniqueID += Integer.toHexString(b);
        }
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

    private static String getImei(Context con) {
        TelephonyManager tm = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        if (imei == null || imei.equals("") || imei.equals("null"))
            imei = "0";
        return imei;
    }

    /**
     * Stores the default display, and on HONEYCOMB_MR2 and later fills point only once. Later
     * calls keep that first size even if the display changes.
     */
    @SuppressLint("NewApi")
    private static void initSize() {
        WindowManager wm = (WindowManager) Global.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (point == null) {
                point = new Point();
                display.getSize(point);
            }
        }
    }

    /**
     * Uses point on API levels where initSize filled it, and the older Display.getWidth otherwise.
     * Both paths need init to have run.
     */
    public static int getWidth() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? point.x
                : display.getWidth();
    }

    public static int getHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? point.y
                : display.getHeight();
    }

    /**
     * Maps fixed IMSI prefixes to carrier label strings. Returns null for any other prefix,
     * including the "0" fallback, and before init has run.
     */
    public static String getCarrierName() {
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return "中国移动";
            } else if (imsi.startsWith("46001")) {
                return "中国联通";
            } else if (imsi.startsWith("46003")) {
                return "中国电信";
            }
        }
        return null;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getImei() {
        return imei;
    }

    public static String getMac() {
        return mac;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getUuid() {
        return uuid;
    }

    /**
     * Walks every address of every interface and keeps the last non-loopback one seen. With
     * several interfaces the result depends on enumeration order and may be an IPv6 address. On a
     * SocketException, ipAddress keeps its earlier value.
     */
    private static void getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> mEnumeration = NetworkInterface
                    .getNetworkInterfaces();
            while (mEnumeration.hasMoreElements()) {
                NetworkInterface intf = mEnumeration.nextElement();
                Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();
                while (enumIPAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIPAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            System.err.print("error");
        }
    }

    /**
     * Random UUID with its hyphens removed, which leaves 32 hex characters.
     */
    private static void getUuidStr() {
        UUID uuidStr = UUID.randomUUID();
        uuid = uuidStr.toString().replaceAll("-", "");
    }

}
