package com.elderix.sdk.core;

import android.content.Context;

import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Text files kept in the SDK's storage directory (ad source, ad lists, provider scripts). A name
 * is taken relative to that directory; an absolute path (as returned by getPath) is used as is.
 * Reads return null and writes return false on failure; nothing is thrown.
 */
public class FileCache {
    private final File root;

    public FileCache(Context context) {
        this.root = new File(DeviceInfoProvider.getInstance(context).getStoragePath());
    }

    /**
     * The file name of a provider's file, e.g. 12 and ".ad_list" give "12.ad_list".
     */
    public String fileName(int providerId, String suffix) {
        return providerId + suffix;
    }

    /**
     * The absolute path of a provider's file.
     */
    public String getPath(int providerId, String suffix) {
        return this.resolve(this.fileName(providerId, suffix)).getAbsolutePath();
    }

    private File resolve(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(this.root, name);
    }

    public boolean exists(String name) {
        return this.resolve(name).isFile();
    }

    public long lastModified(String name) {
        return this.resolve(name).lastModified();
    }

    public long fileTime(String name) {
        return this.lastModified(name);
    }

    public String loadText(String name) {
        return read(this.resolve(name));
    }

    /**
     * The text of a file, or null when it is missing or cannot be read.
     */
    public static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(e);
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

    public String readText(String name) {
        return this.loadText(name);
    }

    public String readFile(String name) {
        return this.loadText(name);
    }

    /**
     * Writes through a temporary file and a rename, so a failed write leaves the old file.
     */
    public boolean save(String name, String text) {
        return write(this.resolve(name), text);
    }

    public static boolean write(File file, String text) {
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(temp);
            out.write(text.getBytes("UTF-8"));
            out.close();
            out = null;
            return (!file.exists() || file.delete()) && temp.renameTo(file);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                ;
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    public boolean writeText(String name, String text) {
        return this.save(name, text);
    }

    public boolean writeFile(String name, String text) {
        return this.save(name, text);
    }
}
