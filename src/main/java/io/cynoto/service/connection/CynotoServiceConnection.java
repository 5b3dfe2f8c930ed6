/*
 * Tracks the bound IMonitor proxy only so isConnected can report it. Each named trigger funnels
 * into fireEvent, which wraps the event's value and an optional data map in an Intent addressed to
 * CynoToService and starts the service with it. The proxy itself is never used for sending.
 */
package io.cynoto.service.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.global.Global;
import io.cynoto.service.CynoToService;
import io.cynoto.service.aidl.IMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI process's link to CynoToService (which runs in its own ":monitorservice" process). Events
 * are delivered as start commands, so they reach the service whether or not the bind has completed.
 */
public class CynotoServiceConnection implements ServiceConnection {

    /**
     * Volatile so a write from the connection callbacks is visible to isConnected on any thread.
     */
    private volatile IMonitor mMonitor;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mMonitor = IMonitor.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared when the service process goes away, so isConnected reports false until the next
        // onServiceConnected.
        mMonitor = null;
    }

    public boolean isConnected() {
        return mMonitor != null;
    }

    public void triggleLogin() {
        fireEvent(ServiceEventType.LOGIN, null);
    }

    public void triggleLogout() {
        fireEvent(ServiceEventType.LOGOUT, null);
    }

    public void triggleScanUninstall() {
        fireEvent(ServiceEventType.SCAN_UNINSTALL, null);
    }

    public void triggleGetPushMessage() {
        fireEvent(ServiceEventType.GET_PUSH_MESSAGE, null);
    }

    public void fireEvent(ServiceEventType eventType, Map data) {
        Context context = Global.getContext();
        // Without the app context no Intent can be built, and a null type has no value to send, so
        // both cases drop the event without notice.
        if (context == null || eventType == null) {
            return;
        }
        Intent intent = new Intent(context, CynoToService.class);
        intent.putExtra(CynoToService.EXTRA_EVENT, eventType.getValue());
        if (data != null) {
            // The map is copied into a HashMap, which is Serializable, so the Serializable
            // putExtra overload takes it; its keys and values must also be serializable to be
            // delivered.
            intent.putExtra(CynoToService.EXTRA_DATA, new HashMap<Object, Object>(data));
        }
        // startService creates the service if it is not running and delivers this intent to its
        // onStartCommand.
        context.startService(intent);
    }
}
