/*
 * Runs a looper thread that owns two NetWorkHandler instances, one for SSIDs carrying the Dafeng
 * tag and one normal handler. A Timer checks the network state every 5 seconds and sends check
 * messages to whichever handler is active. The handlers are created inside run() after
 * Looper.prepare, so their messages are processed on this thread. MyTimerTask runs on the Timer's
 * own thread and only posts to these handlers or to the WlanLayout handler.
 */
package io.cynoto.ui.activity.netconnector;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷新wlanLayout 主页面的UI的后台线程
 */
class ConnectorBackgroundThread extends Thread {

    private static String TAG = "ConnectorBackgroundThread";
    private HomeActivity mHomeActivity;
    private WlanLayout mWlanLayout;
    private NetWorkHandler mDafengNetWorkHandler;
    private NetWorkHandler mNormalNetWorkHandler;
    private NetWorkHandler mUserInfoHandler;
    /**
     * At most one of these two flags is true, since each setter clears the other; both false means
     * there is no active handler.
     */
    private boolean mIsDafengNetWorkHandlerActive;
    private boolean mIsNormalNetWorkHandlerActive;
    private Timer mRefreshTimer;

    public ConnectorBackgroundThread(HomeActivity homeActivity,
            WlanLayout wlanLayout) {
        mHomeActivity = homeActivity;
        mWlanLayout = wlanLayout;
    }

    @Override
    public void run() {
        // Must come before the handlers are created, so they attach to this thread's looper
        // instead of failing for lack of one.
        Looper.prepare();
        mNormalNetWorkHandler = new NormalNetWorkHandler(mHomeActivity,
                mWlanLayout);
        mDafengNetWorkHandler = new DafengNetWorkHandler(mHomeActivity,
                mWlanLayout);
        // The active handler is chosen before the timer starts, so the first tick already has one.
        initCurrentActiveNetWorkHandler();
        mRefreshTimer = new Timer();
        // Runs once at once, then every 5 seconds until interrupt cancels it.
        mRefreshTimer.schedule(new MyTimerTask(), 0, 5 * 1000);
        Looper.loop();
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // mRefreshTimer is only set inside run(). The Looper is quit as well so that run()
        // returns.
        mRefreshTimer.cancel();
        mNormalNetWorkHandler.getLooper().quit();
    }

    public void setNormalNetWorkHandlerActive() {
        mIsNormalNetWorkHandlerActive = true;
        mIsDafengNetWorkHandlerActive = false;
    }

    public void setDafengNetWorkHandlerActive() {
        mIsDafengNetWorkHandlerActive = true;
        mIsNormalNetWorkHandlerActive = false;
    }

    public NetWorkHandler getActiveNetWorkHandler() {
        if (mIsDafengNetWorkHandlerActive) {
            return mDafengNetWorkHandler;
        } else if (mIsNormalNetWorkHandlerActive) {
            return mNormalNetWorkHandler;
        } else {
            return null;
        }
    }

    public Handler getNormalNetWorkHandler() {
        return mNormalNetWorkHandler;
    }

    public Handler getDafengNetWorkHandler() {
        return mDafengNetWorkHandler;
    }

    /**
     * Assumes an active handler exists; MyTimerTask returns early when there is none.
     */
    private void sendMessageToActiveHandler(int action, int arg1, int arg2) {
        getActiveNetWorkHandler().obtainMessage(action, arg1, arg2)
                .sendToTarget();
    }

    /**
     * The Dafeng handler is used when the SSID contains the tag anywhere. An empty SSID or a null
     * tag selects the normal handler.
     */
    private void initCurrentActiveNetWorkHandler() {
        String holderSsidMark = AppUtils.getDafengWifiTag();
        String ssid = NetCheck.getInstance().getSsid();
        // 如果SSID包含该标记，则使用对应的handler，否则使用普通的handler
        if ((null != holderSsidMark && !TextUtils.isEmpty(ssid) && ssid
                .contains(holderSsidMark))) {

            setDafengNetWorkHandlerActive();
        } else {
            setNormalNetWorkHandlerActive();
        }
    }

    private class MyTimerTask extends TimerTask {
        public MyTimerTask() {

        }

        /**
         * Tick counter. A scan runs when it is a multiple of 5, which is every 25 seconds and
         * includes the first tick; it wraps to 0 after 30000.
         */
        int count = 0;

        @Override
        public void run() {
            if (getActiveNetWorkHandler() == null) {
                return;
            }
            long preTime = getActiveNetWorkHandler().getPreTime();
           
            getActiveNetWorkHandler().getTargetApInfo();
            if (count % 5 == 0) {
                WifiControler.getInstance().scan();
            }
            
            NetCheck.getInstance().checkState(mHomeActivity);
            // When admitted on wifi: on cynoto, send 2406 unless the status is 108, which
            // refreshes the view on the layout's handler instead; elsewhere, send 2405 unless the
            // status is 107.
            if (NetCheck.getInstance().isAdmitNet()
                    && WifiControler.getInstance().isWifiEnabled()) {
                if (NetCheck.getInstance().isCynoto()) {
                    if (mWlanLayout.getCurrentStatus() != WlanLayout.STATUS_NET_CONNECTED) {
                        sendMessageToActiveHandler(
                                NetWorkHandler.TYPE_CHECK_FREEWIFI_CONNNET, 0,
                                0);
                    } else {
                        mWlanLayout.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mWlanLayout.refreshView();
                            }
                        });
                    }
                } else {
                    if (mWlanLayout.getCurrentStatus() != WlanLayout.STATUS_NET_CONNECTING) {
                        sendMessageToActiveHandler(
                                NetWorkHandler.TYPE_CHECK_ENVIRONMENT, 0, 0);
                    }
                }

            } else {

                // When access is not admitted or wifi is off: if the layout shows
                // STATUS_NET_CONNECTED or a higher status while access is not admitted, message 0
                // goes to the active handler first. A TYPE_CHECK_ENVIRONMENT check is sent in
                // every case.
                if (mWlanLayout.getCurrentStatus() >= WlanLayout.STATUS_NET_CONNECTED
                        && !NetCheck.getInstance().isAdmitNet()) {
                    sendMessageToActiveHandler(
                            0,
                            0, 0);
                }
                sendMessageToActiveHandler(
                        NetWorkHandler.TYPE_CHECK_ENVIRONMENT, 0, 0);
            }
            if (preTime > 1000 * 10) {
                boolean ismoreThreeSecond = (System.currentTimeMillis() - preTime) > 3000;
                if (ismoreThreeSecond) {
                }
            }
            count++;
            if (count > 30000) {
                count = 0;
            }
        }
    }
}
