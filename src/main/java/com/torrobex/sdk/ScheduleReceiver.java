package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.Logger;

/**
 * Target of the repeating alarm SessionHandler.scheduleAlarm sets; each alarm runs the SDK's
 * background fetch.
 */
public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AdManager2.getInstance(context).startBackgroundFetch();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
