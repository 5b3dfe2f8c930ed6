package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu mobads SDK (not served by any registry): the banner's listener.
 */
public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(AdView adView);

    void onAdFailed(String reason);

    void onAdClick(JSONObject info);

    void onAdClose(JSONObject info);
}
