/*
 * Static helpers for files and external storage: checking existence, creating folders and files,
 * copying, deleting, reading streams and assets, and listing storage volumes. loadFileFromUrl ties
 * these to a download cache. A URL is hashed to a file name under a cache folder. A non-empty file
 * there is registered with FileCacheUtils and handed to the callback; otherwise the file is
 * fetched through UrlUtil. Several methods return false, null or an empty result on failure rather
 * than throwing.
 */
package io.cynoto.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import io.cynoto.bean.Storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileUtils {

    private FileUtils() {
    }

    public static boolean isDirExist(String filepath) {
        File file = new File(filepath);
        return file.exists() && file.isDirectory() ? true : false;
    }


    /**
     * Lists the siblings of the external storage root, meaning the entries of its parent folder,
     * as Storage entries. Keeps only those whose getMaxsize is at least 1073741824 bytes. Returns
     * an empty list when storage is not mounted or the parent cannot be listed.
     */
    public static ArrayList<Storage> checkSDCardInfo() {
        ArrayList<Storage> storageUnitList = new ArrayList<Storage>();
        String path = getRootDirPath();
        if (path == null) {
            return storageUnitList;
        }
        // Cuts the path at its last separator, so /storage/emulated/0 gives /storage/emulated.
        File mntFile = new File(path.substring(0,
                path.lastIndexOf(File.separator)));

        if (!(mntFile.exists() && mntFile.isDirectory())) {
            return storageUnitList;
        }

        File[] files = mntFile.listFiles();

        if (files == null || files.length <= 0) {
            return storageUnitList;
        }

        for (File file : files) {
            Storage storageUnit = new Storage(file.getAbsolutePath());
            if (storageUnit.getMaxsize() >= 1073741824L) { // 至少 1 GB
                storageUnitList.add(storageUnit);
            }
        }
        return storageUnitList;
    }

    /**
     * check file exist
     */
    public static boolean isFileExist(String filepath) {
        File file = new File(filepath);
        return file.exists() && file.isFile();

    }

    /**
     * mkdirs also returns false when the folder already exists, so false does not always mean the
     * folder is missing.
     */
    public static boolean createDir(String prodirpath, String filename) {

        String optDirPath = prodirpath + File.separator + filename;
        File dir = new File(optDirPath);
        if (FileUtils.isSdCardMount()) {
            return dir.mkdirs();
        } else {
            return false;
        }
    }

    public static String getRootDirPath() {

        String rootDir = null;

        if (!isSdCardMount()) {
            return null;
        }

        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootDir;
    }

    /**
     * Returns the absolute paths of every entry in the parent of path, with no size comparison.
     * Returns null when the parent cannot be listed or is empty.
     */
    public static String[] getLargestCardPath(String path) {
        String rootpath = path
                .substring(0, path.lastIndexOf(File.separator));
        File file = new File(rootpath);
        File[] files = file.listFiles();
        String[] repath = null;
        if (files != null && files.length > 0) {
            repath = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                repath[i] = files[i].getAbsolutePath();
            }
        }
        return repath;
    }

    /**
     * 获取Sd卡挂在状态
     * @return Sd Card is available
     */
    public static boolean isSdCardMount() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * @params filepath eg:/mnt/sdcard
     */
    public static Storage checkState(String filepath) {
        File file = new File(filepath);
        // Returns null when the path does not exist, and otherwise a Storage for it.
        return file.exists() ? new Storage(filepath) : null;
    }

    /**
     * 从assets中读取
     */
    public static String getFromAssets(Context context, String fileName) {
        // Reads the whole asset as text through reader2String. Any failure is logged through
        // ErrorUtils and yields null.
        String json = null;
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(context.getResources()
                    .getAssets().open(fileName));

            json = reader2String(inputReader);
            inputReader.close();
        } catch (Exception e) {
            ErrorUtils.error(e);
            json = null;
        }
        return json;
    }

    /**
     * readLine strips line breaks and they are not added back, so "a\nb" becomes "ab".
     */
    public static String reader2String(InputStreamReader reader)
            throws IOException {
        BufferedReader in = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    /**
     * Reads one byte at a time and decodes the result with the platform default charset.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;

        while ((i = is.read()) != -1) {
            baos.write(i);
        }
        return baos.toString();
    }

    public static boolean mkParentDirs(String file) {
        return mkParentDirs(new File(file));
    }

    public static boolean mkParentDirs(File file) {
        final File parent = file.getParentFile();
        // Returns true when the parent already exists, and otherwise the result of creating it.
        return parent.exists() ? true : parent.mkdirs();
    }

    /**
     * Creates parent folders and then an empty file. If createNewFile throws and the file is still
     * absent, it tries once more. Returns null only when that second try also throws, and returns
     * the file unchanged if it already existed.
     */
    public static File createFile(File file) {
        if (!file.exists()) {
            FileUtils.mkParentDirs(file);
            try {
                file.createNewFile();
            } catch (IOException e) {
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                        Log.e("create file failed", e1.getMessage());
                        file = null;
                    }
                }

            }
        }
        return file;
    }

    public static void delete(String file) {
        FileUtils.delete(new File(file));
    }

    /**
     * Copies the stream in 1024-byte chunks until the end. The input stream is left open.
     */
    public static byte[] getBytes(InputStream is) throws IOException {

        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        return outstream.toByteArray();
    }

    public static void delete(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes oldFile, then renames newFile onto its path. Neither result is checked.
     */
    public static void replace(File oldFile, File newFile) {
        if (oldFile.exists()) {
            FileUtils.delete(oldFile);
        }
        newFile.renameTo(oldFile);
    }

    public static boolean exist(String file) {
        return TextUtils.isEmpty(file) ? false : new File(file).exists();
    }

    public static boolean copy(String src, String dest) {
        return FileUtils.copy(new File(src), new File(dest));
    }

    /**
     * Streams src into dest through a 4096-byte buffer, overwriting dest. Returns false on any
     * exception. Both streams are closed in finally whatever happens.
     */
    public static boolean copy(File src, File dest) {
        boolean success = false;
        byte[] buffer = new byte[4096];
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            int count = 0;
            while ((count = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return success;

    }

    public static void loadFileFromUrl(String cachePath, String url, UrlUtil.SimpleCallBack callback) {

        // A null or empty URL returns without calling the callback.
        if (url == null || "".equalsIgnoreCase(url)) {
            return;
        }

        String filename = MD5Util.getMD5String(url);
        String filePath = cachePath;
        // Adds a slash only when missing, so cachePath /c and URL u give /c/ followed by the MD5
        // of u.
        if (!"/".equals(filePath.substring(filePath.length() - 1))) {
            filePath = filePath + "/";
        }
        filePath = filePath + filename;

        File cacheFile = new File(filePath);
        // A zero-length file counts as broken: it is deleted and downloaded again. A non-empty one
        // is recorded in FileCacheUtils, with an immediate save, before the callback receives it.
        if (FileUtils.exist(filePath)) {
            if (cacheFile.length() > 0) {
                FileCacheUtils.addFile(cacheFile.getAbsolutePath(), true);
                callback.onCallback(cacheFile);
            } else {
                //删除
                FileUtils.delete(cacheFile);
                //从远程下载
                UrlUtil.getRemoteFile(url, new File(filePath), callback);
            }
        } else {
            //从远程下载
            UrlUtil.getRemoteFile(url, cacheFile, callback);
        }

    }

    /**
     * Uses the same path rule as loadFileFromUrl. It reports true even for an empty cached file,
     * which loadFileFromUrl would download again.
     */
    public static boolean exist(String cachePath, String url) {
        if (url == null || "".equalsIgnoreCase(url)) {
            return false;
        }

        String filename = MD5Util.getMD5String(url);
        String filePath = cachePath;
        if (!"/".equals(filePath.substring(filePath.length() - 1))) {
            filePath = filePath + "/";
        }
        filePath = filePath + filename;
        return FileUtils.exist(filePath);
    }
}
