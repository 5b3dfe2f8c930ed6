package io.cynoto.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.global.Global;
import io.cynoto.service.aidl.IMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The background monitor service. It runs in the ":monitorservice" process (CynoToApp skips the
 * UI start-up there), is started and bound by Global.startService, and receives the events of
 * Global.fireServiceEvent (through CynotoServiceConnection) as start commands carrying the event
 * code and its data map. It keeps the state the events report and fetches the push messages of the
 * logged-in user.
 */
public class CynoToService extends Service {

    public static final String EXTRA_EVENT = "service_event";
    public static final String EXTRA_DATA = "service_event_data";

    private final IMonitor.Stub mBinder = new IMonitor.Stub() {
    };

    private volatile boolean mLogin;
    private volatile boolean mCynotoAdmitted;
    private volatile int mUnreadCount;
    private volatile List<Object> mPushMessages = new ArrayList<Object>();
    private final List<Map<Object, Object>> mStatistics = new ArrayList<Map<Object, Object>>();
    private final Map<ServiceEventType, Map<Object, Object>> mLastEvents = new HashMap<ServiceEventType, Map<Object, Object>>();

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceGlobal.init(this);
        if (Global.getAppConfig() == null) {
            Global.initEnv(getApplicationContext());
        }
        mLogin = Global.isLogin();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_EVENT)) {
            ServiceEventType type = ServiceEventType.getByValue(intent.getIntExtra(EXTRA_EVENT, 0));
            @SuppressWarnings("unchecked")
            Map<Object, Object> data = (Map<Object, Object>) intent.getSerializableExtra(EXTRA_DATA);
            if (type != null) {
                handleEvent(type, data == null ? new HashMap<Object, Object>() : data);
            }
        }
        return START_STICKY;
    }

    void handleEvent(ServiceEventType type, Map<Object, Object> data) {
        synchronized (mLastEvents) {
            mLastEvents.put(type, data);
        }
        switch (type) {
            case LOGIN:
                mLogin = true;
                fetchPushMessages();
                break;
            case LOGOUT:
                mLogin = false;
                mPushMessages = new ArrayList<Object>();
                mUnreadCount = 0;
                break;
            case GET_PUSH_MESSAGE:
                fetchPushMessages();
                break;
            case STATISTICAL:
                synchronized (mStatistics) {
                    mStatistics.add(data);
                }
                break;
            case CYNOTO_IS_ADMITED:
                mCynotoAdmitted = Boolean.TRUE.equals(data.get("cynotoAdmited"));
                break;
            case NON_NEW_MESSAGE:
            case UPDATE_UNREAD_MSG_COUNT:
                Object count = data.get("msg_count");
                mUnreadCount = count instanceof Number ? ((Number) count).intValue() : 0;
                break;
            default:
                break;
        }
    }

    private void fetchPushMessages() {
        if (!mLogin || Global.getAppConfig() == null) {
            return;
        }
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PUSH_MESSAGE, null, new SilentCallback<Object>() {
            @Override
            public void call(CallResult<Object> result) {
                if (result.isSuccess() && result.getObjList() != null) {
                    mPushMessages = new ArrayList<Object>(result.getObjList());
                }
            }
        });
    }

    public boolean isLogin() {
        return mLogin;
    }

    public boolean isCynotoAdmitted() {
        return mCynotoAdmitted;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public List<Object> getPushMessages() {
        return mPushMessages;
    }

    public List<Map<Object, Object>> getStatistics() {
        synchronized (mStatistics) {
            return new ArrayList<Map<Object, Object>>(mStatistics);
        }
    }

    public Map<Object, Object> getLastEvent(ServiceEventType type) {
        synchronized (mLastEvents) {
            return mLastEvents.get(type);
        }
    }
}
