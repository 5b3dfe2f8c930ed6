/*
 * Reacts to package install and removal broadcasts while a user is logged in, keeping AppTask
 * records and install reports in step with the device. A removal of a package that has a confirmed
 * install task adds a waiting UNINSTALL task and triggers an uninstall scan. An install either
 * cancels a matching waiting uninstall for the same package or confirms the pending install task
 * and queues a NEW TaskReport through TaskReportDAO and TaskReportManager.
 */
package io.cynoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import io.cynoto.constants.AppTaskThreshold;
import io.cynoto.constants.persistence.AppTaskCategory;
import io.cynoto.constants.persistence.AppTaskStatus;
import io.cynoto.constants.persistence.ReportAction;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.AppTaskDAO;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.TaskReportDAO;
import io.cynoto.persistence.model.AppTask;
import io.cynoto.persistence.model.TaskReport;
import io.cynoto.task.TaskReportManager;
import io.cynoto.utils.DateUtils;
import io.cynoto.utils.PackageControler;

/**
 * 应用广播接收器.
 * 
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Global.isLogin()) {
            // The data string is a package URI such as "package:com.example.app"; everything after
            // the first colon, here "com.example.app", is the package name.
            final String packageName = intent.getDataString().substring(
                            intent.getDataString().indexOf(":") + 1);
            final String action = intent.getAction();
            // The added action is matched ignoring case after an empty check; any other action
            // falls through to the exact REMOVED comparison.
            if (!TextUtils.isEmpty(action)
                            && action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                install(packageName);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                final AppTaskDAO appTaskDAO = DaoLocator.getAppTaskDAO();
                final AppTask installTask = appTaskDAO.getTask(
                                AppTaskCategory.INSTALL, AppTaskStatus.CONFIRMED, packageName, 0);
                // Only a package with a confirmed install task gets an uninstall task, and it
                // reuses that task's id so the two records share it.
                if (installTask != null) {
                    final AppTask task = new AppTask();
                    task.setPackageName(packageName);
                    task.setCreateTime(DateUtils.formatCurrentDateTime());
                    task.setOpTime(System.currentTimeMillis());
                    task.setStatus(AppTaskStatus.WAIT);
                    task.setTaskId(installTask.getTaskId());
                    task.setCategory(AppTaskCategory.UNINSTALL);
                    appTaskDAO.save(task);
                    Global.triggerScanUninstall();
                }
            }
        }
    }

    private void install(String packageName) {
        final AppTaskDAO appTaskDAO = DaoLocator.getAppTaskDAO();
        // The time argument is the current time minus the UNINSTALL threshold; with a threshold of
        // 60000 and a clock of 10,000,000 it is 9,940,000. A removal quickly followed by a re-add,
        // like the pair the platform sends when an app is updated in place, thus leaves no
        // uninstall record.
        final AppTask uninstallTask = appTaskDAO.getTask(AppTaskCategory.UNINSTALL,
                        AppTaskStatus.WAIT, packageName,
                        System.currentTimeMillis() - AppTaskThreshold.UNINSTALL.getValue());
        if (uninstallTask != null) {
            // 安装前的卸载,所以删除
            appTaskDAO.deleteById(uninstallTask.getId());
        } else {
            // Confirmation needs both a pending install task and PackageInfo for the installed
            // package; if either is null, nothing is written.
            AppTask task = appTaskDAO.getInstallTaskByPackageAndOpTime(packageName, 0);
            final PackageInfo packageInfo = PackageControler.getPackageInfo(
                            Global.getContext(), packageName);
            if (packageInfo != null && task != null) {
                task.setStatus(AppTaskStatus.CONFIRMED);
                // firstInstallTime is used for both the task and the report, so the two share one
                // operation time.
                task.setOpTime(packageInfo.firstInstallTime);
                appTaskDAO.updateById(task);

                TaskReport report = new TaskReport();
                report.setAction(ReportAction.INSTALL);
                report.setCreateTime(DateUtils.formatCurrentDateTime());
                report.setOpTime(packageInfo.firstInstallTime);
                report.setTaskId(task.getTaskId());
                report.setStatus(ReportStatus.NEW);
                report.setPackageName(task.getPackageName());
                TaskReportDAO dao = DaoLocator.getTaskReportDAO();
                dao.save(report);

                // The report is saved before it is handed to TaskReportManager, so it is stored as
                // NEW even if handling it later fails.
                TaskReportManager.getInstance().addTask(report);
            }
        }
    }

}
