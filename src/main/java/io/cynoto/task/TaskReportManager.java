package io.cynoto.task;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.TaskReportDAO;
import io.cynoto.persistence.model.TaskReport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends the task reports (download / install / active / uninstall of a task's app) to the server
 * (/task2/report). A report the caller has saved as NEW is marked FINISHED once sent, or ERROR
 * with the server's message and one more error count. Each report handed over, and each scan of
 * the service, also sends the saved NEW reports and again the ERROR ones, until they are FINISHED.
 */
public class TaskReportManager {

    private static final TaskReportManager INSTANCE = new TaskReportManager();

    private TaskReportManager() {
    }

    public static TaskReportManager getInstance() {
        return INSTANCE;
    }

    /** The ids of the saved reports being sent, so none is sent twice at once. */
    private final Set<Integer> mSending = new HashSet<Integer>();

    public void addTask(final TaskReport report) {
        send(report);
        sendSaved();
    }

    /** Sends the saved reports not sent yet (NEW) and again those whose sending failed (ERROR). */
    public void sendSaved() {
        TaskReportDAO dao = DaoLocator.getTaskReportDAO();
        synchronized (mSending) {
            for (ReportStatus status : new ReportStatus[] { ReportStatus.NEW, ReportStatus.ERROR }) {
                for (TaskReport report : dao.listTaskByStatus(status)) {
                    send(report);
                }
            }
        }
    }

    private void send(final TaskReport report) {
        synchronized (mSending) {
            if (report.getId() != null && !mSending.add(report.getId())) {
                return;
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("task_id", report.getTaskId());
        params.put("action", report.getAction() == null ? null : report.getAction().getValue());
        params.put("package_name", report.getPackageName());
        params.put("op_time", report.getOpTime());
        if (report.getData() != null) {
            params.put("data", report.getData());
        }
        ApiGlobal.executeSilentApi(ApiType.TYPE_POST_TASK_REPORT, params, new SilentCallback<Object>() {
            @Override
            public void call(CallResult<Object> result) {
                if (result.isSuccess()) {
                    report.setStatus(ReportStatus.FINISHED);
                } else {
                    report.setStatus(ReportStatus.ERROR);
                    report.setErrorMsg(result.getErrorMsg());
                    report.setErrorCount(report.getErrorCount() == null ? 1 : report.getErrorCount() + 1);
                }
                TaskReportDAO dao = DaoLocator.getTaskReportDAO();
                synchronized (mSending) {
                    if (dao != null && report.getId() != null) {
                        dao.updateById(report);
                    }
                    mSending.remove(report.getId());
                }
            }
        });
    }
}
