package com.elderix.script.engine;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.json.JsonParser;

/**
 * Runs a provider's JavaScript with Mozilla Rhino (interpreted, so it also runs on Android).
 * load takes the downloaded script object {"script": "<JavaScript source>"} and runs the source
 * once. invoke then calls a global function of the script with one argument (the args object)
 * and returns what it returns as a JSON object. The script reaches the host through the global
 * function callFunction(name, args), which returns the host's answer as an object.
 */
public class ScriptEngine {

    private ScriptHost host;
    private volatile ScriptableObject scope;

    public ScriptEngine() {
    }

    public void setHost(ScriptHost host) {
        this.host = host;
    }

    public void load(JSONObject info) throws JSONException {
        String source = info.getString("script");

        Context cx = enter();
        try {
            ScriptableObject global = cx.initSafeStandardObjects();

            ScriptableObject.putProperty(global, "callFunction", new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    String name = args.length > 0 ? Context.toString(args[0]) : "";
                    try {
                        JSONObject in = toJson(cx, scope, args.length > 1 ? args[1] : null);
                        JSONObject out = host != null ? host.callFunction(name, in) : new JSONObject();
                        return fromJson(cx, scope, out);
                    } catch (Exception e) {
                        throw Context.reportRuntimeError("callFunction(" + name + ") failed: " + e);
                    }
                }
            });

            cx.evaluateString(global, source, "script", 1, null);
            this.scope = global;
        } finally {
            Context.exit();
        }
    }

    public JSONObject invoke(String functionName, JSONObject args) throws Exception {
        if (scope == null) {
            throw new IllegalStateException("No script loaded");
        }

        Context cx = enter();
        try {
            Object fn = ScriptableObject.getProperty(scope, functionName);
            if (!(fn instanceof org.mozilla.javascript.Function)) {
                throw new IllegalArgumentException("Script has no function " + functionName);
            }

            Object ret = ((org.mozilla.javascript.Function) fn).call(cx, scope, scope,
                    new Object[] { fromJson(cx, scope, args) });

            return toJson(cx, scope, ret);
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        // No bytecode generation: Android cannot load classes made at run time.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static Object fromJson(Context cx, Scriptable scope, JSONObject json) throws Exception {
        return new JsonParser(cx, scope).parseValue(json != null ? json.toString() : "{}");
    }

    /**
     * A value that is not an object (undefined, null, a number...) gives an empty object.
     */
    private static JSONObject toJson(Context cx, Scriptable scope, Object value) throws JSONException {
        if (!(value instanceof Scriptable)) {
            return new JSONObject();
        }
        Object text = NativeJSON.stringify(cx, scope, value, null, null);
        return text instanceof String ? new JSONObject((String) text) : new JSONObject();
    }
}
