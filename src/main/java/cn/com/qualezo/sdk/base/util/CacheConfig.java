/*
 * Global mutable settings: cachePathFormat's %s takes a base directory, so "/sd" gives
 * "/sd/mplus_m/cache2", plus a version string and X and Y offsets.
 */
package cn.com.qualezo.sdk.base.util;

/**
 * 缓存设置
 */
final public class CacheConfig {
    //缓存存储地址
    public static String cachePathFormat = "%s/mplus_m/cache2";

    //版本
    public static String version = "1.0";

    public static double offsetX = 0;
    public static double offsetY = 0;
}
