package com.torrobex.sdk.config;

public class SdkConstants {

    /**
     * Tag of the android.util.Log output that does not go through Logger.
     */
    public static final String LOG_TAG = "ElderixSdk";
}
