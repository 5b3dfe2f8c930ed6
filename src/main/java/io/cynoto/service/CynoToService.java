/*
 * Events arrive through onStartCommand, are recorded per type in mLastEvents and are then acted on
 * in handleEvent. handleEvent updates the volatile login, admission, unread and timing fields,
 * queues statistics, starts network fetches or posts the uninstall scan. onCreate must run first:
 * it initialises the globals, builds mFloatView and starts the mDetect loop, and both the handler
 * cases and the loop use mFloatView. mUIHandler runs on the main looper and carries all delayed
 * work, and onDestroy empties it.
 */
package io.cynoto.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.constants.AppTaskThreshold;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.constants.persistence.AppTaskStatus;
import io.cynoto.constants.persistence.ReportAction;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.data.provider.UserProvider;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.AppTaskDAO;
import io.cynoto.persistence.dao.AppTaskTimingInfoDAO;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.model.AppTask;
import io.cynoto.persistence.model.TaskReport;
import io.cynoto.service.aidl.IMonitor;
import io.cynoto.task.TaskReportManager;
import io.cynoto.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The background monitor service. It runs in the ":monitorservice" process (CynoToApp skips the
 * UI start-up there), is started and bound by Global.startService, and receives the events of
 * Global.fireServiceEvent (through CynotoServiceConnection) as start commands carrying the event
 * code and its data map. It keeps the state the events report and fetches the push messages of the
 * logged-in user. Its FloatViewService floating window shows the Wi-Fi, message and task-timing
 * state, checked every DETECT_INTERVAL ms, when the statistics collected are also reported; the
 * user id comes from UserProvider, which the UI process's Global.setUser writes. SCAN_UNINSTALL
 * reports, once the AppTaskThreshold.UNINSTALL has passed, the uninstalls that are still waiting.
 */
public class CynoToService extends Service {

    /**
     * Carries the int event code that ServiceEventType.getByValue maps to a type.
     */
    public static final String EXTRA_EVENT = "service_event";
    /**
     * Carries the event's data as a Serializable map.
     */
    public static final String EXTRA_DATA = "service_event_data";

    /**
     * onBind returns this binder, and the anonymous stub adds no methods of its own.
     */
    private final IMonitor.Stub mBinder = new IMonitor.Stub() {
    };

    private volatile boolean mLogin;
    private volatile boolean mCynotoAdmitted;
    private volatile int mUnreadCount;
    /**
     * Replaced as a whole rather than changed in place, so a reader always gets one complete list.
     */
    private volatile List<Object> mPushMessages = new ArrayList<Object>();
    /**
     * Pending statistics; every access locks on the list itself, and reportStatistics drains it.
     */
    private final List<Map<Object, Object>> mStatistics = new ArrayList<Map<Object, Object>>();
    /**
     * The last data map of each event type; a newer event of the same type overwrites it.
     */
    private final Map<ServiceEventType, Map<Object, Object>> mLastEvents = new HashMap<ServiceEventType, Map<Object, Object>>();

    /** How often the floating window checks the network, message and task state. */
    static final long DETECT_INTERVAL = 2000;
    /**
     * The task named by the last timing event, or 0 before any such event.
     */
    private volatile int mTimingTaskId;
    /**
     * Created in onCreate; the handler cases and mDetect use it without a null check.
     */
    private FloatViewService mFloatView;

    /** Runs the floating window's requests (FloatViewService.MSG_*) on the main thread. */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FloatViewService.MSG_HIDE_FLOAT_VIEW:
                    mFloatView.doHideFloatView();
                    break;
                case FloatViewService.MSG_SHOW_FLOAT_VIEW:
                    mFloatView.doShowFloatView();
                    break;
                case FloatViewService.MSG_REFRESH_FLOAT_VIEW_ALL:
                    mFloatView.refreshFloatView();
                    break;
                case FloatViewService.MSG_REFRESH_FLOAT_VIEW_NET_UI:
                    mFloatView.doUpdateNetUI();
                    break;
                case FloatViewService.MSG_REFRESH_FLOAT_VIEW_MSG_UI:
                    mFloatView.doUpdateMessageUI();
                    break;
                case FloatViewService.MSG_REFRESH_FLOAT_VIEW_TASK_TIMING_INFO_UI:
                    updateTaskTiming();
                    break;
                case FloatViewService.MSG_RECOVER_TO_ORIGIN_SIZE:
                    mFloatView.doRecoverToOriginSize();
                    break;
                case FloatViewService.MSG_SHOW_NOTE_FOR_DRAWING_REWARD:
                    // For this message arg1 and arg2 carry the two values that the note shows.
                    mFloatView.doShowNoteForDrawingReward(msg.arg1, msg.arg2);
                    break;
                case FloatViewService.MSG_HIDE_NOTE_FOR_DRAWING_REWARD:
                    mFloatView.doHideNoteForDrawingReward();
                    break;
                case FloatViewService.MSG_UPDATE_NEW_MSG_COUNT:
                    mFloatView.requestUpdateMessageCount(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable mDetect = new Runnable() {
        @Override
        public void run() {
            mFloatView.detectIfNeedToUpdateUI();
            reportStatistics();
            // The next run is posted after this one ends, so the interval counts from the end of
            // each run; only onDestroy stops the loop.
            mUIHandler.postDelayed(this, DETECT_INTERVAL);
        }
    };

    /** Turns each uninstall waiting longer than the threshold into a report (once) and sends the saved reports. */
    private final Runnable mScanUninstall = new Runnable() {
        @Override
        public void run() {
            AppTaskDAO dao = DaoLocator.getAppTaskDAO();
            // The cutoff is now minus the threshold in ms; with a threshold of 600000 at now =
            // 1000000000 the cutoff is 999400000.
            for (AppTask task : dao.listWaitUninstallTasksByOpTime(
                    System.currentTimeMillis() - AppTaskThreshold.UNINSTALL.getValue())) {
                TaskReport report = new TaskReport();
                report.setAction(ReportAction.UNINSTALL);
                report.setCreateTime(DateUtils.formatCurrentDateTime());
                report.setOpTime(task.getOpTime());
                report.setTaskId(task.getTaskId());
                report.setStatus(ReportStatus.NEW);
                report.setPackageName(task.getPackageName());
                DaoLocator.getTaskReportDAO().save(report);
                task.setStatus(AppTaskStatus.CONFIRMED);
                dao.updateById(task);
            }
            // Saved reports are sent even when this scan made no new ones.
            TaskReportManager.getInstance().sendSaved();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceGlobal.init(this);
        // A separate process has its own statics, so the app config is set up here when this
        // process has none yet.
        if (Global.getAppConfig() == null) {
            Global.initEnv(getApplicationContext());
        }
        // Seeded once here; LOGIN and LOGOUT events change it later.
        mLogin = Global.isLogin();
        mFloatView = new FloatViewService(mUIHandler, this);
        // The first check runs one interval after creation.
        mUIHandler.postDelayed(mDetect, DETECT_INTERVAL);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable and message, including mDetect and any
        // queued uninstall scan.
        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The user id Global.setUser wrote into UserProvider, 0 when there is none. */
    private long readUserId() {
        Cursor cursor = getContentResolver().query(
                android.net.Uri.parse("content://cn.hi.wifi.data.provider.UserProvider/" + UserProvider.USER_ID),
                new String[]{UserProvider.USER_ID}, null, null, null);
        long id = 0;
        // A missing provider gives a null cursor, and the id then stays 0.
        if (cursor != null) {
            // If there are several rows, the last one wins.
            if (cursor.moveToLast()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /** Shows the timing state of the task the last timing event named (its current phase). */
    private void updateTaskTiming() {
        AppTaskTimingInfoDAO dao = DaoLocator.getAppTaskTimingInfoDAO();
        // Read once, so all four lookups use the same id.
        int taskId = mTimingTaskId;
        mFloatView.doUpdateTaskTimingInfo(dao.getTotalTimeForCurrentPhaseOfTask(taskId),
                dao.getSumRuntimeForCurrentPhaseOfTask(taskId), taskId, dao.getCorrectPhaseForTask(taskId));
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
            // A code that maps to no type is dropped here.
            if (type != null) {
                // A missing map becomes an empty one, so the cases below can call data.get without
                // a null check.
                handleEvent(type, data == null ? new HashMap<Object, Object>() : data);
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the first
        // check skips.
        return START_STICKY;
    }

    void handleEvent(ServiceEventType type, Map<Object, Object> data) {
        synchronized (mLastEvents) {
            // Recorded before the switch, so even types that have no case are kept.
            mLastEvents.put(type, data);
        }
        switch (type) {
            case SCAN_UNINSTALL:
                // Each event posts one more run, and earlier pending runs are not cancelled.
                mUIHandler.postDelayed(mScanUninstall, AppTaskThreshold.UNINSTALL.getValue());
                break;
            case LOGIN:
                mLogin = true;
                fetchPushMessages();
                break;
            case LOGOUT:
                mLogin = false;
                // A new empty list rather than clear(), so a reader still holding the old list
                // sees it unchanged.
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
                // A missing key or a value that is not a Boolean gives false.
                mCynotoAdmitted = Boolean.TRUE.equals(data.get("cynotoAdmited"));
                mFloatView.setCynoToAdmited(mCynotoAdmitted);
                break;
            case NON_NEW_MESSAGE:
            case UPDATE_UNREAD_MSG_COUNT:
                Object count = data.get("msg_count");
                // An Integer 3 gives 3 and turns the badge on; a String "3" or a missing value
                // gives 0 and turns it off.
                mUnreadCount = count instanceof Number ? ((Number) count).intValue() : 0;
                mFloatView.updateNewMessageCount(mUnreadCount > 0);
                break;
            case UPLOAD_APPTASK_TIMINGINFO:
                Object taskId = data.get("taskId");
                Object index = data.get("index");
                // When either value is not a number, the event is only recorded; a missing
                // packName is passed as the text "null".
                if (taskId instanceof Number && index instanceof Number) {
                    mTimingTaskId = ((Number) taskId).intValue();
                    mFloatView.requestUploadAppTaskTimingInfoInBackground(mTimingTaskId,
                            ((Number) index).intValue(), String.valueOf(data.get("packName")));
                    updateTaskTiming();
                }
                break;
            default:
                break;
        }
    }

    /** Sends the statistics collected so far (TYPE_POST_TRACK_STATISTICS); those not sent are kept for the next time. */
    private void reportStatistics() {
        final List<Map<Object, Object>> sent;
        synchronized (mStatistics) {
            if (mStatistics.isEmpty() || Global.getAppConfig() == null) {
                return;
            }
            // The batch is copied and cleared under the lock, and JSON is built and sent outside
            // it, so events can queue new statistics meanwhile.
            sent = new ArrayList<Map<Object, Object>>(mStatistics);
            mStatistics.clear();
        }
        JSONArray data = new JSONArray();
        for (Map<Object, Object> statistic : sent) {
            data.put(new JSONObject(statistic));
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", data);
        ApiGlobal.executeSilentApi(ApiType.TYPE_POST_TRACK_STATISTICS, params, new SilentCallback<Object>() {
            @Override
            public void call(CallResult<Object> result) {
                if (!result.isSuccess()) {
                    synchronized (mStatistics) {
                        // A failed batch goes back to the front: with [a, b] sent and c queued in
                        // the meantime, the list becomes [a, b, c].
                        mStatistics.addAll(0, sent);
                    }
                }
            }
        });
    }

    private void fetchPushMessages() {
        if (!mLogin || Global.getAppConfig() == null) {
            return;
        }
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PUSH_MESSAGE, null, new SilentCallback<Object>() {
            @Override
            public void call(CallResult<Object> result) {
                if (result.isSuccess() && result.getObjList() != null) {
                    // The list is copied first and then published by assigning the volatile field.
                    mPushMessages = new ArrayList<Object>(result.getObjList());
                    // An empty list turns the badge off; unread-count events call the same method,
                    // so the last call wins.
                    mFloatView.updateNewMessageCount(!mPushMessages.isEmpty());
                }
            }
        });
    }

    /** The logged-in user's id as the UI process last wrote it into UserProvider (0 = none). */
    public long getLoginUserId() {
        // The provider is queried on each call; nothing is cached.
        return readUserId();
    }

    public FloatViewService getFloatView() {
        return mFloatView;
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
        // This returns the current list itself, unlike getStatistics, which returns a copy.
        return mPushMessages;
    }

    public List<Map<Object, Object>> getStatistics() {
        synchronized (mStatistics) {
            return new ArrayList<Map<Object, Object>>(mStatistics);
        }
    }

    public Map<Object, Object> getLastEvent(ServiceEventType type) {
        synchronized (mLastEvents) {
            // Gives the map that was stored for the type, or null when no event of that type has
            // come yet.
            return mLastEvents.get(type);
        }
    }
}
