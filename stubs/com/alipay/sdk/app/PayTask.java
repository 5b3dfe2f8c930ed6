// Stand-in for the Alipay SDK (com.alipay.sdk), which no public registry serves.
// There is no Alipay here: pay never pays. It answers at once with UNPAID, and keeps the order
// text it was given in sLastOrderInfo so a test can see what was asked.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID = "resultStatus=unpaid";

    public static volatile String sLastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        sLastOrderInfo = orderInfo;
        return UNPAID;
    }
}
