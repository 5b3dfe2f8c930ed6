package com.elderix.sdk.util;

import android.content.Context;
import android.os.StatFs;

import com.elderix.sdk.manager.identifier.StorePictureThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Per-process facts about this device and where the SDK keeps its files. All SDK files (ad
 * assets, the unzipped asset archive, ad lists, scripts) live in one directory,
 * <cache dir>/elderix/. The path getters return it with a trailing "/" so a file name can be
 * appended.
 */
public class DeviceInfoProvider {
    private static final String DIR_NAME = "elderix";
    private static final String DEVICE_ID_FILE = ".device_id";
    private static DeviceInfoProvider instance = null;

    private final Context context;
    private final String storagePath;
    private String deviceId = null;

    private DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = new File(this.context.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.storagePath = dir.getAbsolutePath() + File.separator;
        Connectivity.init(this.context);
    }

    /**
     * One instance per application; a new application (as in tests) gets a new one.
     */
    public static synchronized DeviceInfoProvider getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new DeviceInfoProvider(context);
        }
        return instance;
    }

    public static DeviceInfoProvider from(Context context) {
        return getInstance(context);
    }

    public static DeviceInfoProvider get(Context context) {
        return getInstance(context);
    }

    public static DeviceInfoProvider forContext(Context context) {
        return getInstance(context);
    }

    // The storage directory, ending with "/". The callers use several names for it.

    public String getStoragePath() {
        return this.storagePath;
    }

    public String getStorageDir() {
        return this.storagePath;
    }

    public String getStoragePrefix() {
        return this.storagePath;
    }

    public String getDirectory() {
        return this.storagePath;
    }

    public String getCacheDir() {
        return this.storagePath;
    }

    public String getAssetDir() {
        return this.storagePath;
    }

    public String getAssetDirectory() {
        return this.storagePath;
    }

    public String getFilePrefix() {
        return this.storagePath;
    }

    /**
     * The storage directory as a file: URL, used as the base for local images.
     */
    public String getFallbackUrl() {
        return "file://" + this.storagePath;
    }

    public String getBasePath() {
        return this.getFallbackUrl();
    }

    /**
     * The advertising id. Without Google Play services the SDK's own device id stands in for it;
     * getLastAdvertisingId gives the id used before, which is the same one.
     */
    public String getAdvertisingId() {
        return this.getDeviceId();
    }

    public String getLastAdvertisingId() {
        return this.getDeviceId();
    }

    /**
     * The stand-in advertising id carries no user opt-out, so ad tracking is always enabled.
     */
    public static boolean isAdTrackingEnabled() {
        return true;
    }

    public boolean isLimitAdTrackingEnabled() {
        return !isAdTrackingEnabled();
    }

    /**
     * A random id made once and kept in the storage directory.
     */
    public synchronized String getDeviceId() {
        if (this.deviceId == null) {
            File file = new File(this.storagePath + DEVICE_ID_FILE);
            this.deviceId = readSmallFile(file);
            if (this.deviceId == null || this.deviceId.length() == 0) {
                this.deviceId = new StorePictureThread().createUuid(this.context);
                writeSmallFile(file, this.deviceId);
            }
        }
        return this.deviceId;
    }

    /**
     * True when this device's id is in the whitelist (test devices skip throttling).
     */
    public static boolean isWhitelisted(Context context, List<String> whitelist) {
        return context != null && whitelist != null && whitelist.contains(getInstance(context).getDeviceId());
    }

    /**
     * Free bytes in the file system holding dir, or -1 when unknown.
     */
    public static long freeSpace(String dir) {
        try {
            return new StatFs(dir).getAvailableBytes();
        } catch (Exception e) {
            return -1L;
        }
    }

    private static String readSmallFile(File file) {
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            return read <= 0 ? null : new String(data, 0, read, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
                ;
            }
        }
    }

    private static void writeSmallFile(File file, String text) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                ;
            }
        }
    }
}
