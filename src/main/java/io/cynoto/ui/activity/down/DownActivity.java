/*
 * Download centre screen: a ClearView storage panel above a list of tasks backed by
 * DownCenterAdapter. initDowningApp fills downList from the download_task table and from
 * Utils.appFileMap; that list is cleared and refilled in place, then notifyDataSetChanged redraws
 * the rows. Progress callbacks arrive through handleTask and handleDownload, which redraw the list
 * and the storage panel; handleDownload does so at most once every 2.5 seconds. Row button clicks
 * come back through onDownloadClick, which picks pause, resume or install from the network state
 * and the task's stored status.
 */
package io.cynoto.ui.activity.down;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.Down;
import io.cynoto.db.DBHelper;
import io.cynoto.download.DownloadManager;
import io.cynoto.download.IListener;
import io.cynoto.ui.activity.base.NormalActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载中心主界面
 * <p/>
 */
public class DownActivity extends NormalActivity implements IListener.OnListItemManageClickListener {

    /**
     * Singleton shared with the callbacks handed to resumeTask.
     */
    private DownloadManager mDownloadManager;
    private ListView downListView;
    private ClearView clearView;
    /**
     * Assigned once in onCreate and passed to the adapter, so it is only cleared and refilled,
     * never replaced.
     */
    private List<Down> downList; // 正在下载中的app
    private DownCenterAdapter notCompleteTaskAdapter;
    /**
     * Time of the last refresh in handleDownload, in milliseconds. It starts at 0, so the first
     * progress event always refreshes.
     */
    private long time;
    private DialogADView dialogView;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, which
     * is where the pause-button changes run.
     */
    Handler mHandler = new Handler() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = DownloadManager.getInstance();
        downList = new ArrayList<Down>();
        // The list is filled before initView, so the adapter already has the rows when it is
        // created.
        initDowningApp();
        setTitle(this.getResText(R.string.activity_downcenter_title_text), Color.parseColor("#ffffff"));
        initView();
    }

    public void initView() {
        // 空间view
        clearView = new ClearView(this);
        addViewToBody(clearView.initView());
        // 下载列表
        downListView = new ListView(this);
        downListView.setDividerHeight(1);
        addViewToBody(downListView);
        // Read only after addViewToBody has attached the list, because a detached view has no
        // layout params to cast here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) downListView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        downListView.setLayoutParams(layoutParams);
        notCompleteTaskAdapter = new DownCenterAdapter(DownActivity.this, downList, this);
        downListView.setAdapter(notCompleteTaskAdapter);
    }

    @Override
    public void handleTask(Object obj) {
        // Exceptions while notifying the adapter are printed and not rethrown, so the storage
        // panel still refreshes.
        super.handleTask(obj);
        try {
            downListView.requestFocus();
            notCompleteTaskAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearView.refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database each time the screen returns, so tasks that changed elsewhere
        // are shown.
        initDowningApp();
        try {
            downListView.requestFocus();
            notCompleteTaskAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearView.refreshView();
    }

    @Override
    public void handleDownload(Object obj) {
        if (null != obj) {
            boolean needNotifyAdapter = false;
            Down down = (Down) obj;
            if (!needNotifyAdapter) {
                // Throttle: events within 2500 ms of the last refresh are dropped. With time at
                // 10,000, an event at 12,000 is ignored, and one at 12,600 refreshes and sets time
                // to 12,600.
                if (System.currentTimeMillis() - time > 2500) {
                    needNotifyAdapter = true;
                    time = System.currentTimeMillis();
                }
            }
            if (needNotifyAdapter) {
                try {
                    downListView.requestFocus();
                    notCompleteTaskAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearView.refreshView();
            }
        }
    }

    @Override
    public void onDownloadClick(final DownCenterAdapter.ListViewHolder holder, final Down down, final int position) {
        // A row whose button shows the wait text ignores clicks.
        if (holder.pause.getText().equals(
                getString(R.string.activity_taskcenter_progress_button_wait))) {
            return;
        }
        DialogADView.Builder builder = new DialogADView.Builder(this);
        // With no network, every action, including opening or installing a finished file, is
        // blocked by a dialog.
        if (NetCheck.getInstance().getState() == NetCheck.NetState.NO_NET) {
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.appinfo_dialog_no_net);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
            dialogView = builder.create();
            dialogView.show();
        } else if (null == down.getLink()) {
            if (Utils.checkPackage(this, down.getPackagename())) {
                Utils.startApk(this, down);
            } else {
                Utils.installAPK(this, down, mDownloadManager);
            }

        } else {
            // The status is read from the database by link, so the choice follows the stored task
            // and not the fields of the Down object.
            int status = DBHelper.getInstance(this).getStatus(down.getLink());
            switch (status) {
                case DownloadManager.STATUS_DOWNLOADING:
                    // The pause is posted to the handler and only happens while the button still
                    // shows the pause text. The button then switches to the downloading text and
                    // the manager pauses the task by link.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (holder.pause.getText().toString()
                                    .equals(getString(R.string.activity_taskcenter_progress_button_pause))) {
                                holder.pause.setText(R.string.activity_taskcenter_progress_button_downing);
                                mDownloadManager.pauseTask(down.getLink());
                            }
                        }
                    });
                    break;
                case DownloadManager.STATUS_PAUSED:
                    // Paused and failed tasks both restart through onDownload with resume false,
                    // which ends in resumeTask.
                    onDownload(holder, down, position, false);
                    break;
                case DownloadManager.STATUS_FINISHED:
                    // 安装应用
                    if (Utils.checkPackage(this, down.getPackagename())) {
                        Utils.startApk(this, down);
                    } else {
                        Utils.installAPK(this, down, mDownloadManager);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    onDownload(holder, down, position, false);
                    break;
                default:
                    break;
            }
        }
    }

    // =============================================================================================================
    // 以下为处理下载和界面更新

    @Override
    public void notifyTabCountChanged() {
    }

    /**
     * 初始化正在下载的apk信息
     */
    private void initDowningApp() {
        downList.clear();
        // Six placeholders bound to six status values, so only tasks in those states are loaded.
        String where = "status in (?,?,?,?,?,?)";
        Cursor cursor = DBHelper.getInstance(this).query("download_task", null, where,
                new String[]{"513", "519", "515", "517", "514", "516"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String packagename = cursor.getString(cursor.getColumnIndex("package"));
                String icon = cursor.getString(cursor.getColumnIndex("icon_url"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                String path = cursor.getString(cursor.getColumnIndex("local_path"));
                int id = cursor.getInt(cursor.getColumnIndex("appid"));
                Down down = new Down();
                down.setName(name);
                down.setPackagename(packagename);
                down.setIcon(icon);
                // The size column must hold a decimal number; otherwise parseLong throws
                // NumberFormatException and the load stops.
                down.setTotalsize(Long.parseLong(size));
                down.setLink(url);
                down.setPath(path);

                down.setId(id);
                downList.add(down);
            }
            cursor.close();
        }
        // appFileMap entries are added only when no row with the same package name is already
        // listed, so database rows take precedence. The flag is reset after each entry.
        boolean exiClone = false;
        for (Map.Entry<String, Down> entry : Utils.appFileMap.entrySet()) {
            Down down = entry.getValue();
            for (int i = 0; i < downList.size(); i++) {
                if (downList.get(i).getPackagename().equals(down.getPackagename())) {
                    exiClone = true;
                }
            }
            if (!exiClone) {
                downList.add(down);
            }
            exiClone = false;
        }
    }

    /**
     * 开始下载
     *
     * @param holder   holder
     * @param down     对应的下载app
     * @param position 第几条数据
     * @param resume   true 恢复下载；false 时以 true 重新调用
     */
    public void onDownload(DownCenterAdapter.ListViewHolder holder, Down down, int position, boolean resume) {
        // With resume false it calls itself once with true, so both values reach onResumeClick
        // whenever a manager exists.
        if (!resume) {
            onDownload(holder, down, position, true);
        } else {
            if (mDownloadManager != null) {
                onResumeClick(holder, down, position);
            }
        }
    }

    /**
     * 恢复下载操作
     */
    private void onResumeClick(DownCenterAdapter.ListViewHolder holder, Down down, int position) {
        // The button switches to the pause text before resuming, so the next click on the
        // downloading task matches the pause branch in onDownloadClick.
        holder.pause.setText(R.string.activity_taskcenter_progress_button_pause);
        mDownloadManager.resumeTask(DownActivity.this, down,
                notCompleteTaskAdapter.getCallback(DownActivity.this, holder, down));
    }

}
