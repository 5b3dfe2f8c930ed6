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
import java.util.Map;

/**
 * Sends the task reports (download / install / active / uninstall of a task's app) to the server
 * (/task2/report). A report the caller has saved as NEW is marked FINISHED once sent, or ERROR
 * with the server's message and one more error count.
 */
public class TaskReportManager {

    private static final TaskReportManager INSTANCE = new TaskReportManager();

    private TaskReportManager() {
    }

    public static TaskReportManager getInstance() {
        return INSTANCE;
    }

    public void addTask(final TaskReport report) {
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
                if (dao != null && report.getId() != null) {
                    dao.updateById(report);
                }
            }
        });
    }
}
