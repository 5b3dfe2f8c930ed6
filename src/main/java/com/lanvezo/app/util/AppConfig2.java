/*
 * Global settings kept in public static fields with no synchronization, so any code can read or
 * reassign them at run time. All three boolean switches start false.
 */
package com.lanvezo.app.util;

/**
 * AppConfig2类
 *
 */
public final class AppConfig2 {
	/**
	 * 服务器URL
	 */
	public static String baseUrl = "";

	/**
	 * 应用TAG，用于标识
	 */
	public static String appTag = "UV_BESTV_APP";
	
	/**
	 * 调试模式
	 */
	public static boolean debugMode = false;
	
	/**
	 * 接口版本
	 */
	public static String apiVersion = "1";

	/**
	 * 测试模式
	 */
	public static boolean testMode = false;
	
	public static boolean loggingEnabled = false;

}
