// Stand-in for the fingermobi VJ offer-wall SDK (com.fingermobi.vj), which no public registry serves.
// There is no VJ server here: init answers the status in sAppidStatus (0 = not available, the default;
// a test sets 1 to let the caller open the offer wall), and only when an app id and a game id are set.
package com.fingermobi.vj.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class IVJAPI {

    public static int sAppidStatus = 0;

    private String appid;
    private String gameid;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void init(Context context, final IVJAppidStatus listener) {
        final int status = (TextUtils.isEmpty(appid) || TextUtils.isEmpty(gameid)) ? 0 : sAppidStatus;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.appidStatus(status);
            }
        });
    }
}
