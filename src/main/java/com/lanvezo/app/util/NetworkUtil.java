/*
 * Reads device identifiers: an IMEI with a fixed fallback, and a MAC address found in up to three
 * ways. getMacAddress first scans the network interfaces. If none gives an address and a context
 * exists, it uses the Wi-Fi MAC when Wi-Fi is the active connected network. Otherwise it parses
 * the HWaddr line that busybox ifconfig prints, and it ends with a fixed fallback address.
 * Addresses found by the scan and by Wi-Fi come out in lower case with dashes between the bytes.
 */
package com.lanvezo.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.com.qualezo.sdk.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

public final class NetworkUtil {
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public NetworkUtil() {
    }

    public static String getDeviceId(Context context) {
        String result = null;

        // Any exception from getImei is swallowed. A null context, a null result and an empty
        // result all end in the fixed 15-digit fallback.
        if (context != null) {
            try {
                result = DeviceInfo.getImei(context);
            }
            catch (Exception e) {

            }
        }

        if (result == null || result.equals("")) {
            result = "000000000000000";
        }

        return result;
    }

    /**
     * 执行命令，返回第一行包含spec的输出
     */
    private static String execCommand(String cmd, String spec) {
        // The result stays empty only when starting the process or reading its output throws.
        String result = "";
        Process process = null;
        BufferedReader bufferedReader = null;

        try {
            process = Runtime.getRuntime().exec(cmd);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);

            String item = "";
            while (true) {
                item = bufferedReader.readLine();

                // Reading stops at the first line that contains spec, or at the end of output. In
                // the second case the result becomes null rather than empty, so callers must check
                // for null.
                if (item == null || item.contains(spec)) {
                    result = item;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader and the process streams are closed, and the process is destroyed, even
            // when reading stops early or throws.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (IOException e) {
                }
                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                }
                process.destroy();
            }
        }

        return result;
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            Enumeration<NetworkInterface> ne = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni = null;
            byte[] macArray = null;
            StringBuilder buf = null;
            // Every interface is visited and mac is overwritten each time, so the last interface
            // with a non-empty hardware address wins, not the first.
            while (ne.hasMoreElements()) {
                ni = ne.nextElement();
                macArray = ni.getHardwareAddress();
                if (macArray == null || macArray.length == 0) {
                    continue;
                }
                buf = new StringBuilder();
                for (byte b : macArray) {
                    // Formatting a byte with %02x gives two unsigned lowercase hex digits. For
                    // example, the bytes 0x00, 0x1a, 0xff build "00-1a-ff-", and the trailing dash
                    // is then removed.
                    buf.append(String.format("%02x-", b));
                }

                // Strip trailing dash
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                mac = buf.toString();
            }
        } catch (SocketException e) {
        } catch (Exception e) {
        }

        // The Wi-Fi and command routes run only when the interface scan found nothing.
        if (mac.length() == 0) {
            if (context == null) {
                // Without a context, the Wi-Fi and command routes cannot run, so an empty string
                // is returned.
                return "";
            }

            NetworkInfo activeNetInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            boolean wifiConnected = false;

            // Wi-Fi is used only when the active network exists, is connected and is of type WIFI.
            if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
            }

            if (wifiConnected) {
                mac = getWifiMacAddress(context);
            }
            else {
                mac = null;
            }

            if (mac != null && mac.length() > 0) {
                mac = mac.replace(":", "-").toLowerCase();
            }
            else {
                // Reached when Wi-Fi is not the active network or gave no address.
                mac = execCommand("busybox ifconfig", "HWaddr");
                if (mac != null && mac.length() > 0) {
                    Log.d("NetWorkUtil", "cmd result : " + mac);
                    if (mac.length() > 0 && mac.contains("HWaddr")) {
                        int index = mac.indexOf("HWaddr");
                        // Skips the six characters of "HWaddr", drops the line's last character
                        // and removes spaces. For example, "... HWaddr 00:11:22:33:44:55 " gives
                        // "00:11:22:33:44:55". If one or no characters remain, mac keeps the whole
                        // line.
                        String address = mac.substring(index + 6, mac.length() - 1);
                        if (address.length() > 1) {
                            mac = address.replaceAll(" ", "");
                        }
                    }
                }
                else {
                    // A null or empty command result leads to the fixed fallback address below.
                    mac = null;
                }

                if (mac != null) {
                    mac = mac.replace(":", "-").toLowerCase();
                }

                if (mac == null) {
                    mac = "00-00-00-00-00-00";
                }
            }
        }

        return mac;
    }

    /**
     * Returns null when Wi-Fi is disabled, when the connection info has no address, or when
     * anything throws; otherwise it returns the address in lower case with dashes.
     */
    private static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiManager.isWifiEnabled()) {
                String mac = wifiInfo.getMacAddress();
                if (mac != null) {
                    return mac.replace(":", "-").toLowerCase();
                }
                else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
