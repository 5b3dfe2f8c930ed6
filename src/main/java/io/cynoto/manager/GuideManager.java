/*
 * Records, per name, whether a guide has been marked shown, storing a boolean flag in shared
 * preferences under the INTROED prefix followed by the name.
 */
package io.cynoto.manager;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public enum GuideManager {

    instance;

    public static final String CHARGE = "charge";
    public static final String KEY_TO_NET = "ket_to_net";
    public static final String CHOOSE_CHARGE = "choose_charge";
    public static final String CERTIFY_CODE = "certify_code";
    public static final String NET_TIME_SHOW = "net_time_show";
    public static final String HEADER_GUIDE_SHOW = "header_guide_show";
    public static final String CHARGE_NET_TIME = "charge_net_time";
    public static final String EARN_SCORE = "earn_score";
    public static final String CODE_TO_NET = "code_to_net";
    public static final String INDEX_EARN_SCORE = "index_earn_score";
    public static final String PRESS_OK = "press_ok";

    /**
     * Only key membership is read, never the values; names absent here, such as PRESS_OK, always
     * need showing.
     */
    private static final Map<String, Integer> RES_MAP = new HashMap<String, Integer>();

    static {
        RES_MAP.put(CHARGE, 1);
        RES_MAP.put(KEY_TO_NET, 1);
        RES_MAP.put(CHOOSE_CHARGE, 1);
        RES_MAP.put(CERTIFY_CODE, 1);

        RES_MAP.put(NET_TIME_SHOW, 1);
        RES_MAP.put(HEADER_GUIDE_SHOW, 1);
        RES_MAP.put(CHARGE_NET_TIME, 1);

        RES_MAP.put(EARN_SCORE, 1);
        RES_MAP.put(CODE_TO_NET, 1);
        RES_MAP.put(INDEX_EARN_SCORE, 1);
    }

    private String getKey(String className) {
        return SharedPreferencesKeys.INTROED.getValue() + className;
    }

    /**
     * Example: needShow("charge") is true until show("charge") stores true, then false;
     * needShow("press_ok") stays true even after show, because that name is not registered.
     */
    public boolean needShow(String className) {
        return !RES_MAP.containsKey(className)
                || !SharedPreferencesUtils.getValueBoolean(getKey(className), false);
    }

    public void show(String className) {
        // Stores true under the prefixed key, so the flag persists across launches through shared
        // preferences.
        SharedPreferencesUtils.setKeyValue(getKey(className), true);
    }

}
