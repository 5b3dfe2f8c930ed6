package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Baidu mobads SDK (not served by any registry): the banner view. There is no ad
 * server here, so when the view is attached it reports "no ad" through onAdFailed and stays empty.
 */
public class AdView extends RelativeLayout {

    private static volatile String sAppSid;

    private final String mAdPlaceId;
    private AdViewListener mListener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        mAdPlaceId = adPlaceId;
    }

    public static void setAppSid(Context context, String appSid) {
        sAppSid = appSid;
    }

    public static String getAppSid() {
        return sAppSid;
    }

    public String getAdPlaceId() {
        return mAdPlaceId;
    }

    public void setListener(AdViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed("no ad");
                }
            }
        });
    }
}
