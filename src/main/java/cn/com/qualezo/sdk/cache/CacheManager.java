/*
 * Keeps downloaded material in one directory under the app's files directory and names each file
 * by the MD5 of its URL, written as hex. getCachedResult downloads a URL the first time it is
 * asked for and reuses the file after that. It returns the absolute path with status true. If the
 * URL is null or empty, or if hashing, downloading or writing throws, it logs the error and
 * returns the result with nothing set.
 */
package cn.com.qualezo.sdk.cache;

import android.content.Context;

import cn.com.qualezo.sdk.base.entity.MCacheResult;
import cn.com.qualezo.sdk.base.util.CacheConfig;
import cn.com.qualezo.sdk.base.util.FileUtil;
import cn.com.qualezo.sdk.show.util.CookieHttpLoader;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 素材缓存: 素材下载到 cachePathFormat 目录, 以 url 的 MD5 为文件名.
 * 已缓存或下载成功时 status 为 true 并给出本地路径, 否则 status 为 false, 素材从远程地址加载.
 */
public class CacheManager {
    private final File dir;

    public CacheManager(Context context) {
        this.dir = new File(String.format(CacheConfig.cachePathFormat, StreamUtil.getAppDir(context)));
    }

    public MCacheResult getCachedResult(String url) {
        MCacheResult result = new MCacheResult();
        if (url == null || url.length() == 0) {
            return result;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x pads the digest to 32 hex digits, because BigInteger drops leading zeros. For
            // example, a digest starting 0x0a gives a name starting "0a", not "a".
            File file = new File(dir, String.format("%032x", new BigInteger(1, md5)));
            // A file that exists counts as cached. Its contents and size are not checked.
            if (!file.exists()) {
                // Runs only before a download. mkdirs returns false without an error when the
                // directory already exists.
                dir.mkdirs();
                FileUtil.writeBytesToFile(CookieHttpLoader.loadBytes(url), file);
            }
            result.setLocalPath(file.getAbsolutePath());
            result.setStatus(true);
        } catch (Exception e) {
            MLogUtil.addErrorLog("cache material failed: " + e);
        }
        return result;
    }
}
