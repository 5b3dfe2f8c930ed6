/*
 * Holds remote configuration in static fields shared across the whole app; every field starts
 * empty or false until written, and no instance is needed to read it.
 */
package com.lanvezo.app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote configuration as PlaybackManager.applyRemoteConfig applies it.
 */
public final class ConfigStore {
	public static String appChannel = "";
	public static String appKey = "";
	public static String appName = "";
	public static String packageName = "";
	public static String appVersion = "";
	public static String appCode = "";
	public static String appTag = "";
	public static String eAppKey = "";
	public static String eSv = "";
	public static String eSvc = "";
	public static String eUsdkv = "";
	/**
	 * Starts as an empty list rather than null, so readers can iterate it before any config
	 * arrives.
	 */
	public static List<String> pages = new ArrayList<String>();
	public static List<Double> pageFreqs = new ArrayList<Double>();
	public static List<String> channels = new ArrayList<String>();
	public static List<Double> channelFreqs = new ArrayList<Double>();
	/**
	 * Stays false until the remote configuration sets it.
	 */
	public static boolean sdkEnabled = false;
}
