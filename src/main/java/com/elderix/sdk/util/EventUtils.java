package com.elderix.sdk.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * Tells whether a host-side class supports a method before the SDK calls it. The server's method
 * whitelist maps a type key to the supported method names; a type it does not list is checked by
 * reflection on the object's class.
 */
public class EventUtils {
    public static final String TYPE_REQUEST = "RequestInfo";
    public static final String TYPE_PROPERTIES = "TransientProperties";
    public static final String TYPE_VIEW = "InstreamADView";
    public static final String HELPER_CALLBACKS = "StreamHelper";
    public static final String DEFAULT_KEY = TYPE_PROPERTIES;

    public static boolean isSupported(Map<String, Set<String>> whitelist, Class<?> cls, String typeKey, String methodName) {
        Set<String> methods = whitelist != null ? whitelist.get(typeKey) : null;
        if (methods != null) {
            return methods.contains(methodName);
        }
        if (cls != null) {
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(methodName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasCallback(Map<String, Set<String>> whitelist, Class<?> cls, String typeKey, String methodName) {
        return isSupported(whitelist, cls, typeKey, methodName);
    }

    public static boolean isPropertySet(Map<String, Set<String>> whitelist, Class<?> cls, String typeKey, String methodName) {
        return isSupported(whitelist, cls, typeKey, methodName);
    }
}
