/*
 * Holds process-wide SDK settings in static fields with plain getters and setters; nothing here
 * checks or saves them, so they reset to their initial values when the process starts again.
 * MLogUtil reads logMode before writing any normal log. Defaults: the location and hardware flags
 * are on, all other flags are off, and animation is 0.
 */
package cn.com.qualezo.sdk.util;

import android.location.LocationManager;

public class MplusManager {
	private static boolean relateScreenRotate = false;
	private static boolean openAnimation = false;
	private static boolean expanded = false;
	private static int animation = 0;
	private static boolean enableLbs = true;
	private static boolean canHardWare = true;
	private static boolean debugMode = false;
	/**
	 * Gates only MLogUtil.addLog; addErrorLog writes regardless.
	 */
	private static boolean logMode = false;

	/**
	 * Only stored here; it is null until a caller sets it.
	 */
	private static LocationManager locationManager;

	public static boolean isRelateScreenRotate() {
		return relateScreenRotate;
	}

	public static void setRelateScreenRotate(boolean relate) {
		relateScreenRotate = relate;
	}

	public static boolean isOpenAnimation() {
		return openAnimation;
	}

	public static void setOpenAnimation(boolean isOpen) {
		openAnimation = isOpen;
	}

	/**
	 * isExpanded and isExpended read the same field, which setExpandToolBar writes.
	 */
	public static boolean isExpanded() {
		return expanded;
	}

	public static void setExpandToolBar(boolean expand) {
		expanded = expand;
	}

	public static boolean isExpended() {
		return expanded;
	}
	
	public static int getAnimation() {
		return animation;
	}

	public static void setAnimation(int animation) {
		MplusManager.animation = animation;
	}

	public static boolean ismDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		MplusManager.debugMode = debugMode;
	}

	public static boolean isEnableLbs() {
		return enableLbs;
	}

	public static void setEnableLbs(boolean enableLbs) {
		MplusManager.enableLbs = enableLbs;
	}

	public static boolean isCanHardWare() {
		return canHardWare;
	}

	public static void setCanHardWare(boolean canHardWare) {
		MplusManager.canHardWare = canHardWare;
	}

	public static boolean getLogMode() {
		return logMode;
	}

	public static void setLogMode(boolean logMode) {
		MplusManager.logMode = logMode;
	}

	public static LocationManager getLocationManager() {
		return locationManager;
	}

	public static void setLocationManager(LocationManager locationManager) {
		MplusManager.locationManager = locationManager;
	}
}
