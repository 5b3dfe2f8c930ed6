package com.elderix.script.engine;

import org.json.JSONObject;

/**
 * What a loaded script can call back: the script's callFunction(name, args) lands here, and the
 * returned object is handed back to the script.
 */
public interface ScriptHost {

    JSONObject callFunction(String name, JSONObject args);
}
