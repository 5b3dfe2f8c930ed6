package com.elderix.sdk.config;

import com.elderix.sdk.util.Logger;

/**
 * Build-time switches and the SDK's server addresses. The fields are static but not final, so a
 * host or a test can point the SDK at another server (for example a stub on 127.0.0.1) before
 * init.
 */
public class SdkConfig {
    // Server addresses. The crystal endpoint takes query parameters (crystalId, av, sv, gid, test,
    // ug); the plain config endpoint serves CONFIG_URL + "/" + crystalId + ".json".
    public static String CONFIG_URL = "";
    public static String CRYSTAL_URL = "";
    public static boolean USE_CRYSTAL = false;

    // Logging
    public static boolean DEBUG = false;
    public static boolean VERBOSE = false;
    public static boolean FORCE_LOG_LEVEL = false;
    public static Logger.Level LOG_LEVEL = Logger.Level.OFF;

    // Debug aids
    public static boolean debug = false;
    public static boolean debugLogging = false;
    public static boolean debugMode = false;

    // Video output: SurfaceView when true, TextureView otherwise.
    public static boolean USE_SURFACE_VIEW = false;
    public static boolean useSurfaceView = false;
}
