/*
 * Shows one task's app details, drives the download or install of that task's APK, and draws its
 * reward phases. onCreate reads the task id from the intent, binds the views and fills them from
 * the task cached in TaskManager. onResume redraws the download button from the stored download
 * state. On every resume except the first one after opening with an id, it also refetches the task
 * from the server one second later. Download events reach the screen through the callback built in
 * getCallback, phase redraws and timing uploads go through mHandler, and all these paths share
 * mCurrentTask, which is replaced whenever fresher task data arrives.
 */
package io.cynoto.ui.activity.appinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.api.UICallback;
import io.cynoto.bean.Down;
import io.cynoto.bean.InstallInfo;
import io.cynoto.bean.PhaseDesc;
import io.cynoto.bean.Storage;
import io.cynoto.bean.Task;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.FileType;
import io.cynoto.constants.TaskType;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.db.DBHelper;
import io.cynoto.download.DownloadManager;
import io.cynoto.download.OnDownloadCallback;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.TaskManager;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.down.DownActivity;
import io.cynoto.ui.activity.game.GameDetailsActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.StorageUtils;
import io.cynoto.utils.UMengUtils;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * titleTextView and nextLayout are not declared here, so they come from CommonActivity. Its
 * refreshUnCompleteTask and refreshTaskInfoPhase hooks are overridden below to redraw the phase
 * list.
 */
public class AppInfoActivity extends CommonActivity {

    /**
     * Shared helper that answers download status and progress for a download link; it is fetched
     * once in onCreate.
     */
    private DBHelper mDBHelper;
    /**
     * Built once from mCurrentTask in initView and not rebuilt when mCurrentTask is replaced
     * later; clickAction reads its link and package name.
     */
    private Down mDown;
    private DownloadManager mDownloadManager;

    public static final int TASK_TO_BE_FINISHED = 1;//未完成的,展现继续完成按钮
    public static final int TASK_TO_BE_REWARDED = 2;//  已完成未累计奖励 [可以领取]
    public static final int TASK_HAS_REWARDED = 3; // 已完成已累计奖励 [已经领取]

    /**
     * Handler message codes: REFRESHPHASE redraws the phase list, and UPLOAD_APPTASK_TIMINGINFO
     * forwards a finished phase index, carried in arg1, to the service.
     */
    private static final int REFRESHPHASE = 0x01;
    private static final int UPLOAD_APPTASK_TIMINGINFO = 0x02;

    private View mBackGround;
    private LinearLayout mOverFlow;
    private LinearLayout mArrows;

    private ImageView mIcon;
    private TextView mName;
    private TextView mBrief;
    private ImageView mTopImg;
    private ImageView mDetailImg;
    private TextView mTotalScore;
    private TextView mIntroduce;//详情简介
    private TextView mInfoTitle;// 详情标题
    private TextView mInfoContent;//详情内容
    private TextView mUpdateTitle;//升级标题
    private TextView mUpdateContent;//升级内容
    private ImageView mDownloadStatusImg;
    private TextView mDownloadText;
    private TextView mLabelFirst;
    private TextView mLabelSecond;
    private TextView mLabelThird;
    /**
     * The three label views in display order, so initView can fill them by index.
     */
    private List<TextView> mLabels;

    private LinearLayout mStep;

    private ProgressBar mDownloadProgressBar;
    private FrameLayout mDownloadFramelayout;
    private LinearLayout mAppeal;
    private LinearLayout mShare;
    private LinearLayout mMyDownload;

    /**
     * Parsed from the intent extra "id"; it stays 0 when the intent carries no extras.
     */
    private int mTaskId;
    /**
     * Read by every click and redraw path, and replaced by refreshTaskInfo and
     * refreshUnCompleteTask.
     */
    private Task mCurrentTask;

    /**
     * True only between a successful id read and the first onResume, which clears it.
     */
    private boolean mComeFromTaskList;
    /**
     * Last percentage reported by onDownloadProgress; showDownButton prefers it to the stored
     * value whenever it is nonzero.
     */
    private int mProgress;

    /**
     * Most recent dialog created by the show*DialogView methods; the mobile-network dialog
     * dismisses it from its confirm button.
     */
    private DialogADView mDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists because initView needs mTaskId. initId must then run before
        // initView, which writes into the bound views.
        getDataFromIntent();
        mDBHelper = DBHelper.getInstance(this);
        mDownloadManager = DownloadManager.getInstance();
        setContentView(R.layout.layout_appinfo);
        initId();
        initView();
    }

    private void initId() {
        mBackGround = findViewById(R.id.activity_appinfo_bg);
        mIcon = (ImageView)findViewById(R.id.activity_appinfo_appicon);
        mName = (TextView)findViewById(R.id.activity_appinfo_name);
        mBrief = (TextView)findViewById(R.id.activity_appinfo_task_brief);
        mDetailImg = (ImageView)findViewById(R.id.activity_appinfo_detail_img);
        mDownloadText = (TextView)findViewById(R.id.activity_appinfo_download);
        mDownloadProgressBar = (ProgressBar)findViewById(R.id.activity_appinfo_progressbar);
        mTotalScore = (TextView)findViewById(R.id.activity_appinfo_totalscore);
        mIntroduce = (TextView)findViewById(R.id.activity_appinfo_introduce);
        mInfoTitle = (TextView)findViewById(R.id.activity_appinfo_info_title);
        mInfoContent = (TextView)findViewById(R.id.activity_appinfo_info_content);
        mUpdateTitle = (TextView)findViewById(R.id.activity_appinfo_update_title);
        mUpdateContent = (TextView)findViewById(R.id.activity_appinfo_update_content);
        mLabelFirst = (TextView)findViewById(R.id.activity_appinfo_label_first);
        mLabelSecond = (TextView)findViewById(R.id.activity_appinfo_label_second);
        mLabelThird = (TextView)findViewById(R.id.activity_appinfo_label_third);
        mAppeal = (LinearLayout)findViewById(R.id.activity_appinfo_overflow_appeal);
        mShare = (LinearLayout)findViewById(R.id.activity_appinfo_overflow_share);
        mMyDownload = (LinearLayout)findViewById(R.id.activity_appinfo_overflow_mydownload);
        mOverFlow = (LinearLayout)findViewById(R.id.activity_appinfo_top_overflow);
        mArrows = (LinearLayout)findViewById(R.id.activity_appinfo_arrows);

        mTopImg = (ImageView)findViewById(R.id.appinfo_game_img);
        titleTextView = (TextView)findViewById(R.id.header_title);
        nextLayout = (LinearLayout)findViewById(R.id.layout_title_right);
        nextLayout.setTag("应用详情-设置");

        mStep = (LinearLayout)findViewById(R.id.activity_appinfo_taskstep);

        mDownloadFramelayout = (FrameLayout)findViewById(R.id.activity_appinfo_download_framelayout);
        mDownloadStatusImg = (ImageView)findViewById(R.id.activity_appinfo_download_status_img);

        mLabels = new ArrayList<TextView>();
        mLabels.add(mLabelFirst);
        mLabels.add(mLabelSecond);
        mLabels.add(mLabelThird);

        // All six clickable views share clickListener, which switches on the view id.
        nextLayout.setOnClickListener(clickListener);
        mTopImg.setOnClickListener(clickListener);
        mAppeal.setOnClickListener(clickListener);
        mShare.setOnClickListener(clickListener);
        mMyDownload.setOnClickListener(clickListener);
        mDownloadFramelayout.setOnClickListener(clickListener);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras nothing is set, so mTaskId stays 0 and the task lookup in initView
        // decides what happens.
        if (bundle != null) {
            L.s("getDataFromIntent:"+bundle.getString("id"));
            if (TextUtils.isEmpty(bundle.getString("id"))) {

                Toast.makeText(this, getResText(R.string.appinfo_ui_error), Toast.LENGTH_SHORT).show();
                finish();
            }else {

                // Integer.valueOf throws NumberFormatException for a non-numeric id; only the
                // empty case is filtered just above.
                mTaskId = Integer.valueOf(bundle.getString("id"));
                mComeFromTaskList = true;
            }
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        L.s("AppInfoActivity.initView.mTaskId:"+ mTaskId);
        // The task must already be cached in TaskManager. A null result shows the error toast and
        // closes the screen.
        mCurrentTask = TaskManager.instance.getById(mTaskId);
        if (mCurrentTask == null) {
            Toast.makeText(this, getResText(R.string.appinfo_ui_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Game tasks are handed to GameDetailsActivity, which gets the id as a string plus the
        // type "forTask".
        if (mCurrentTask.getType() == TaskType.GAME) {
            Intent intent = new Intent(this,GameDetailsActivity.class);
            intent.putExtra("id", ""+mCurrentTask.getId());
            intent.putExtra("type", "forTask");
            startActivity(intent);
            finish();
        }


        mDown = new Down(mCurrentTask);

        setNextButton(nextLayout);

        initOverFlowButton("2130837627");
        if (!TextUtils.isEmpty(mCurrentTask.getName())) {
            setTitle(mCurrentTask.getName());
            mName.setText(mCurrentTask.getName());
        }
        if(mCurrentTask.getHeadImg()!=null){
            ImageUtils.displayImage(mCurrentTask.getHeadImg(),mTopImg);
        }

        if (!TextUtils.isEmpty(mCurrentTask.getDetailImg())) {
            mDetailImg.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(mCurrentTask.getDetailImg(), mDetailImg);
        }

        //info内容显示
        if (mCurrentTask.getNewDays()>0 && mCurrentTask.getNewScores()>0) {
            // The first matching case wins: days and new scores together, then days alone, then
            // new scores, then total score. For example, newDays 3 and newScores 50 give "3天上网时间 +
            // 50" followed by the score name. When every value is zero, the layout's own text
            // stays.
            mTotalScore.setText(mCurrentTask.getNewDays() +"天上网时间"
                    + " + "+ mCurrentTask.getNewScores()+ AppUtils.getScoreName());
        }else if (mCurrentTask.getNewDays()>0){
            mTotalScore.setText(mCurrentTask.getNewDays()+"天上网时间");
        }else if (mCurrentTask.getNewScores()>0) {
            mTotalScore.setText(mCurrentTask.getNewScores()+AppUtils.getScoreName());
        }else if (mCurrentTask.getTotalScore()>0) {
            mTotalScore.setText(mCurrentTask.getTotalScore()+AppUtils.getScoreName());
        }


        if (mCurrentTask.getDetail() != null) {
            mIntroduce.setText(mCurrentTask.getDetail());
        }

        if (mCurrentTask.getAppInfo() != null) {
            mInfoTitle.setVisibility(View.VISIBLE);
            mInfoContent.setVisibility(View.VISIBLE);
            mInfoContent.setText(mCurrentTask.getAppInfo());
        }

        if (mCurrentTask.getUpdateContent() != null) {
            mUpdateTitle.setVisibility(View.VISIBLE);
            mUpdateContent.setVisibility(View.VISIBLE);
            mUpdateContent.setText(mCurrentTask.getUpdateContent());
        }
        // At most three labels are shown, so a list of five shows only its first three. Unused
        // label views keep their layout visibility.
        if (mCurrentTask.getLabels() != null && mCurrentTask.getLabels().size() > 0) {
            if(mCurrentTask.getLabels().size() <= 3){
                for(int i=0;i<mCurrentTask.getLabels().size(); i++){
                    mLabels.get(i).setVisibility(View.VISIBLE);
                    mLabels.get(i).setText(mCurrentTask.getLabels().get(i));
                }
            }else{
                for(int i=0;i<3; i++){
                    mLabels.get(i).setVisibility(View.VISIBLE);
                    mLabels.get(i).setText(mCurrentTask.getLabels().get(i));
                }
            }
        }
        if (mCurrentTask.getIcon() != null) {
            ImageUtils.displayImage(mCurrentTask.getIcon(),mIcon);
        }

        if (!TextUtils.isEmpty(mCurrentTask.getBrief())) {
            mBrief.setText(mCurrentTask.getBrief());
        }

        // The phase list is drawn before the storage check. When no APK directory is available, a
        // dialog that cannot be cancelled closes the screen when OK is pressed.
        showPhaseDescs();
        if (StorageUtils.getBaseDir(FileType.APK)==null) {
            DialogADView.Builder buidler = new DialogADView.Builder(this);
            buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
            buidler.setMessage(R.string.cynoto_storage_insufficient);
            buidler.setPositiveButton(R.string.activity_string_ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    finish();
                }
            });
            buidler.create().setCancelable(false);
            buidler.create().show();
        }

    }

    /**
     * Refetches this task through the silent API, passing the id under "id_list". On success with
     * a non-empty list, the first entry replaces mCurrentTask and REFRESHPHASE is posted, so the
     * redraw runs on the handler's thread. A failure or an empty list leaves the screen unchanged.
     */
    public void refreshTaskInfo(){
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id_list", mTaskId);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_TASK_LIST, params, new SilentCallback<Task>() {
            @Override
            public void call(CallResult<Task> result) {
                if (result.isSuccess() && !result.getObjList().isEmpty()) {
                    mCurrentTask = result.getObjList().get(0);
                    mHandler.sendEmptyMessage(REFRESHPHASE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks TaskManager to refresh its tasks, then closes the overflow menu if it is still open
        // from before the screen was left.
        TaskManager.instance.refreshTask();
        if (mBackGround.getVisibility() == View.VISIBLE) {
            mBackGround.setVisibility(View.GONE);
            mOverFlow.setVisibility(View.GONE);
            mArrows.setVisibility(View.GONE);
        }

        // Redraws the download button from stored state, because a download can progress or finish
        // while another screen is in front.
        showDownButton();

        // 不是从任务列表进入时，延迟重新拉取任务信息
        if (!mComeFromTaskList) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTaskInfo();
                }
            }, 1000);
        }

        // Cleared here, so only the first resume after opening with an id skips the delayed
        // refetch; every later resume schedules it.
        if(mComeFromTaskList){
            mComeFromTaskList = false;
        }

    }

    @Override
    public void refreshUnCompleteTask() {
        super.refreshUnCompleteTask();
        ArrayList<Task> unCompleteTaskList = TaskManager.instance.getUnCompleteTask();
        if (unCompleteTaskList!=null&&unCompleteTaskList.size()>0) {
            for (Task task : unCompleteTaskList) {
                if (task.getId() == mTaskId) {
                    mCurrentTask = task;
                }
            }
        }
        showPhaseDescs();
    }

    /**
     * Bound to the thread that builds the activity, so messages sent from API callbacks run their
     * UI work there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESHPHASE:
                    showPhaseDescs();
                    break;
                case UPLOAD_APPTASK_TIMINGINFO:
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("index", msg.arg1);
                    data.put("taskId", mTaskId);
                    // The package name is read from the current task when the message is handled,
                    // alongside the phase index from arg1 and the task id.
                    data.put("packName", mCurrentTask.getApkPackage());
                    Global.fireServiceEvent(ServiceEventType.UPLOAD_APPTASK_TIMINGINFO, data);
                    break;
            }
        }

    };

    /**
     * Builds the listener that DownloadManager receives from add, resume and the mobile-network
     * dialog. Every event goes through setCallbackAttribute except cancel, which recomputes the
     * whole button through showDownButton.
     */
    public OnDownloadCallback getCallback(final Context context) {
        return new OnDownloadCallback() {

            @Override
            public void onAddTask(String url, int resultCode) {
                switch (resultCode) {
                    case DownloadManager.ADD_TASK_SUCCESS:
                        // On a successful add, the bar starts from the progress already stored for
                        // this link.
                        int progress = mDBHelper.getProgress(url);
                        setCallbackAttribute(R.drawable.activity_appinfo_download_ing, R.string.app_status_downloading, progress);
                        break;
                    case DownloadManager.ADD_TASK_FAILED:
                        setCallbackAttribute(R.drawable.activity_appinfo_download_pause, R.string.netchange_downing, 100);
                        break;
                    case DownloadManager.ADD_TASK_WAIT:
                        // Drawable 0 leaves the status icon as it is and shows the waiting text.
                        setCallbackAttribute(0, R.string.activity_taskcenter_progress_button_wait, 100);
                        break;
                }
            }

            @Override
            public void onStartTask(String url) {
                // Progress -1 keeps the bar where it is, so only the icon and text change.
                setCallbackAttribute(R.drawable.activity_appinfo_download_ing, R.string.app_status_downloading, -1);
            }

            @Override
            public void onResumeTask(String url) {
                setCallbackAttribute(R.drawable.activity_appinfo_download_ing, R.string.app_status_downloading, -1);
            }

            @Override
            public void onPauseTask(String url) {
                setCallbackAttribute(R.drawable.activity_appinfo_download_pause, R.string.netchange_downing, -1);
            }

            @Override
            public void onDownloadProgress(String url, int progress) {
                // While the bar is shown, only its progress changes (drawable 0, text -1).
                // mProgress is stored either way for showDownButton.
                if (mDownloadProgressBar.isShown()) {
                    setCallbackAttribute(0, -1, progress);
                }
                mProgress=progress;
            }

            @Override
            public void onDownloadFinish(String url) {
                // Drawable -1 hides the status icon, and the bar is filled to 100.
                setCallbackAttribute(-1, R.string.activity_taskcenter_progress_button_ok, 100);
            }

            @Override
            public void onDownloadError(String url) {
                setCallbackAttribute(R.drawable.activity_appinfo_download_pause, R.string.netchange_downing, -1);
            }

            @Override
            public void onCancelTask(String url) {
                showDownButton();
            }
        };
    }

    /**
     * Each argument has a skip value. drawableId above 0 shows that icon, below 0 hides the icon
     * and 0 leaves it alone. textId applies only when positive, and progress only when 0 or more.
     * For example, (0, -1, 42) moves the bar to 42 and changes nothing else.
     */
    private void setCallbackAttribute(int drawableId, int textId, int progress) {
        if (drawableId > 0) {
            mDownloadStatusImg.setVisibility(View.VISIBLE);
            mDownloadStatusImg.setImageResource(drawableId);
        }else if(drawableId < 0){
            mDownloadStatusImg.setVisibility(View.GONE);
        }

        if (textId > 0) {
            mDownloadText.setText(textId);
        }

        if (progress >= 0) {
            mDownloadProgressBar.setProgress(progress);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean returnValue;
        // Back while the overflow menu is open only closes the menu and consumes the key. Any
        // other key, or back with the menu closed, goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mBackGround.getVisibility() == View.VISIBLE) {
                returnValue = true;
                mBackGround.setVisibility(View.GONE);
                mArrows.setVisibility(View.GONE);
                mOverFlow.setVisibility(View.GONE);
            }else {
                returnValue = super.dispatchKeyEvent(event);
            }
        }else {
            returnValue = super.dispatchKeyEvent(event);
        }
        return returnValue;
    }

    /**
     * Serves the download area, the overflow toggle, the header image and the overflow items. Any
     * id without a case falls to default and does nothing.
     */
    BaseListener clickListener = new BaseListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.activity_appinfo_download_framelayout:
                    clickAction();
                    UMengUtils.onChirenClick("下载");
                    break;
                case R.id.layout_title_right:
                    if (mBackGround.getVisibility() == View.GONE) {
                        mBackGround.setVisibility(View.VISIBLE);
                        mOverFlow.setVisibility(View.VISIBLE);
                        mArrows.setVisibility(View.VISIBLE);
                        // Touching the background closes the menu and returns true, so the touch
                        // does not reach the views beneath it.
                        mBackGround.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (mBackGround.getVisibility() == View.VISIBLE) {
                                    mBackGround.setVisibility(View.GONE);
                                    mArrows.setVisibility(View.GONE);
                                    mOverFlow.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        });
                    }else {
                        mBackGround.setVisibility(View.GONE);
                        mOverFlow.setVisibility(View.GONE);
                        mArrows.setVisibility(View.GONE);
                    }
                    break;
                case R.id.appinfo_game_img:
                    // Opens the screenshot viewer with the task name as its title and the
                    // screenshot URLs as a string list.
                    Intent intentDetail = new Intent(AppInfoActivity.this, DetailImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mCurrentTask.getName());
                    bundle.putStringArrayList("imgUrls", (ArrayList<String>) mCurrentTask.getScreenShots());
                    intentDetail.putExtras(bundle);
                    startActivity(intentDetail);
                    break;
                case R.id.activity_appinfo_overflow_appeal: // 任务申述点击事件
                    Intent intentAppeal = new Intent(AppInfoActivity.this, TaskAppealActivity.class);
                    startActivity(intentAppeal);
                    break;
                case R.id.activity_appinfo_overflow_mydownload: // 我的下载点击事件
                    Intent intent = new Intent(AppInfoActivity.this, DownActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        };

    };

    /**
     * Single entry point for the download button and the "go complete" phase buttons. The
     * free-space check comes first, then the installed-app case, then the finished-download case;
     * these last two work offline. Only after them does a missing network stop the flow, so
     * tapping a running download with no network shows the no-network dialog instead of pausing
     * it.
     */
    public void clickAction() {
        Storage storage = Utils.getSpaceStorage();
        long freesize = storage.getFreesize();
        // An APK larger than the free space stops the flow here through sizeTooLow, whatever the
        // download state.
        if (mCurrentTask.getApkSize() > freesize) {
            sizeTooLow();
            return;
        }

        int status = DBHelper.getInstance(this).getStatus(mDown.getLink());
        // An installed app is launched only when this device's IMEI appears in the task's install
        // list; otherwise the cannot-do dialog appears.
        if (Utils.checkPackage(this, mDown.getPackagename())) {
            if (mCurrentTask.getInstallInfos()!=null&&mCurrentTask.getInstallInfos().size()>=0&&isCanDoTask(mCurrentTask.getInstallInfos())) {
                Utils.startApk(this, mDown);
            }else {
                showCanNotDoTaskDialogView();
            }
        } else if (status == DownloadManager.STATUS_FINISHED) {
            // A finished download is marked as installing in TaskManager before the installer
            // starts.
            TaskManager.instance.beginInstall(mDown.getId());
            Utils.installAPK(this, mDown, mDownloadManager);
        }else if (NetCheck.getInstance().getState() == NetCheck.NetState.NO_NET) {
            showNoNetDialogView();
        }else if (status==DownloadManager.STATUS_FAILED||status==DownloadManager.STATUS_PAUSED) {
            // On mobile data the user must confirm before resuming, and the dialog receives a
            // fresh callback. On any other connection the download resumes at once.
            if (NetCheck.getInstance().getState() == NetCheck.NetState.MOBILE_NET) {
                showMobileNetDialogView(true,mDown,getCallback(this));
            }else {
                mDownloadManager.resumeTask(this, mDown, getCallback(this));
            }
        }else if (status==DownloadManager.STATUS_DOWNLOADING) {
            // Tapping while downloading pauses the download for this link.
            mDownloadManager.pauseTask(mDown.getLink());
        }else if (status==DownloadManager.STATUS_INIT||status==DownloadManager.STATUS_NO) {
            // A download that was never started, or only initialised, is added, again behind the
            // mobile-data confirmation.
            if (NetCheck.getInstance().getState() == NetCheck.NetState.MOBILE_NET) {
                showMobileNetDialogView(false,mDown,getCallback(this));
            }else {
                mDownloadManager.addTask(this, mDown, getCallback(this));
            }
        }
    }

    /**
     * Information-only dialog; OK just dismisses it.
     */
    private void showNoNetDialogView() {
        DialogADView.Builder builder = new DialogADView.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.appinfo_dialog_no_net);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (dialog!=null) {
                    dialog.dismiss();
                }
            }
        });
        mDialogView = builder.create();
        mDialogView.show();
    }

    private void showCanNotDoTaskDialogView() {
        DialogADView.Builder builder = new DialogADView.Builder(this);
        builder.setTitle(R.string.appinfo_task_can_not_do);
        builder.setMessage(R.string.appinfo_task_can_not_do_content);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (dialog!=null) {
                    dialog.dismiss();
                }
            }
        });
        mDialogView = builder.create();
        mDialogView.show();
    }

    /**
     * Confirming clears the network check's stop-download flag and then resumes or adds, depending
     * on isResume. Cancel only closes the dialog.
     */
    private void showMobileNetDialogView(final boolean isResume,final Down down,final OnDownloadCallback callback) {
        DialogADView.Builder builder = new DialogADView.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.appinfo_dialog_no_wifi);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                NetCheck.getInstance().setStopDownload(false);
                if (isResume) {
                    mDownloadManager.resumeTask(AppInfoActivity.this, down, callback);
                } else {
                    mDownloadManager.addTask(AppInfoActivity.this, down, callback);
                }
                mDialogView.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (dialog!=null) {
                    dialog.dismiss();
                }
            }
        });
        mDialogView = builder.create();
        mDialogView.show();
    }

    @Override
    public void refreshTaskInfoPhase() {
        super.refreshTaskInfoPhase();
        mHandler.sendEmptyMessage(REFRESHPHASE);
    }

    /**
     * Rebuilds the step list from the task's phases and skips phase 0. With one phase or none, the
     * existing rows are left as they are. A row's position is its index in the phase list, used
     * for the local timing lookup and the upload. The server receives step position+1, so the row
     * for index 1 reports step 2. Status picks the row: 0 in progress, 1 reward ready, 2 reward
     * taken, 3 gray and disabled.
     */
    public void showPhaseDescs(){
        if(mCurrentTask.getPhaseDescs().size()>1){
            mStep.removeAllViews();
            for(int i=1;i<mCurrentTask.getPhaseDescs().size();i++){
                final int position = i;
                final PhaseDesc phaseDesc = mCurrentTask.getPhaseDescs().get(i);
                View taskStepItem = View.inflate(this, R.layout.activity_appinfo_taskstep_item, null);
                TextView desc = (TextView)taskStepItem.findViewById(R.id.activity_appinfo_steptask_desc);
                TextView score = (TextView)taskStepItem.findViewById(R.id.activity_appinfo_steptask_score);
                final ProgressBar taskStepProgress = (ProgressBar)taskStepItem.findViewById(R.id.activity_appinfo_steptask_progressbar);
                final TextView taskStepButton = (TextView)taskStepItem.findViewById(R.id.activity_appinfo_steptask_go);
                desc.setText(phaseDesc.getDesc());
                score.setText(Html.fromHtml(getDescScore(phaseDesc)));
                Log.e("phase","phaseDesc.getStatus = "+phaseDesc.getStatus());
                switch (phaseDesc.getStatus()) {
                    case 0:// 未完成
                        taskStepButton.setTag("应用详情-去完成");

                        int progressTime = phaseDesc.getProgress();
                        int totalTime = phaseDesc.getTime();
                        // 取服务器进度与本地记录时长中较大的一个
                        int daoProgressTime = DaoLocator.getAppTaskTimingInfoDAO().getSumRuntimeForCurrentPhaseOfTask(mTaskId, position);

                        // Example: server progress 30, local 45 and time 60 give 45/60*100 = 75,
                        // so the row stays "go complete" and clickable. A phase time of 0 makes
                        // the float division infinite when progress is positive, which counts as
                        // done, and NaN when both are 0, which does not.
                        float progressNum = 0 ;
                        if(progressTime>=daoProgressTime){
                            progressNum = ((float)progressTime/totalTime)*100 ;
                        }else{
                            progressNum = ((float)daoProgressTime/totalTime)*100 ;
                        }

                        // 100 or above counts as done here. The button becomes non-clickable with
                        // the confirm text, and the phase index is queued for upload. This happens
                        // on every redraw while the phase stays in status 0.
                        if(progressNum>=100){
                            setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_send_confirm_complete, false, (int)progressNum, R.drawable.layout_appinfo_taskbutton_yellow_bg);
                            mHandler.obtainMessage(UPLOAD_APPTASK_TIMINGINFO, position, 0).sendToTarget();
                        }else{
                            setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_gocomplete_text, true, (int)progressNum, R.drawable.layout_appinfo_taskbutton_yellow_bg);
                        }

                        taskStepButton.setOnClickListener(new BaseListener() {
                            @Override
                            public void onClick(View v) {
                                super.onClick(v);
                                clickAction();
                            }
                        });
                        // Needed after the listener is set, because setOnClickListener makes the
                        // view clickable again; this keeps finished rows inert.
                        if(progressNum>=100){
                            taskStepButton.setClickable(false);
                        }

                        break;
                    case 1:// 已完成未领取
                        taskStepButton.setTag("应用详情-领取奖励");
                        setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_getreward_text, true, 100, R.drawable.layout_appinfo_taskbutton_green_bg);
                        taskStepButton.setOnClickListener(new BaseListener() {
                            @Override
                            public void onClick(View v) {
                                super.onClick(v);

                                // 如果用户当前的vscore>=0 将获得奖励
                                // 如果用户当前的vscore<0  将到领取积分的地方领取
                                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_IS_CAN_GET_REWARD, null, new UICallback<String>() {
                                    @Override
                                    public void call(CallResult<String> result) {
                                        if(result.isSuccess()){
                                            // Server approval comes first, and the vScore checked
                                            // afterwards is the locally cached user's. Days above
                                            // 0 open the choice dialog, while 0 days reports the
                                            // step at once without a "days" parameter.
                                            int vScore = Global.getUser().getvScore();
                                            if(vScore>=0){
                                                if(phaseDesc.getDays()>0){ // 奖励上网时间
                                                    createGetRewardDialog(phaseDesc.getDays(),phaseDesc.getScore(),position,taskStepButton,taskStepProgress);
                                                }else{
                                                    Map<String,Object> params = new HashMap<String, Object>();
                                                    params.put("id",mCurrentTask.getId());
                                                    params.put("step",position+1);
                                                    ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REPORT_TASK_PRORESS, params, new UICallback<String>() {
                                                        @Override
                                                        public void call(CallResult<String> result) {
                                                            if(result.isSuccess()){
                                                                // On success the row turns gray and inert without
                                                                // refetching the task.
                                                                setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_alreadyget_text, false, 100, R.drawable.layout_appinfo_taskbutton_gray_bg);
                                                            }else{
                                                                Toast.makeText(AppInfoActivity.this, "领取失败！", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }else{  // 积分不足，只能领取积分
                                                createGetRewardDialog(0,phaseDesc.getScore(),position,taskStepButton,taskStepProgress);
                                            }
                                        }else{
                                            showGetRewardFailureDialog();
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 2: // 已完成已累计奖励
                        setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_alreadyget_text, false, 100, R.drawable.layout_appinfo_taskbutton_gray_bg);
                        break;
                    case 3:
                        // Status 3 shows the go-complete text, but gray, inert and at zero
                        // progress.
                        setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_gocomplete_text, false, 0, R.drawable.layout_appinfo_taskbutton_gray_bg);
                        break;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                mStep.addView(taskStepItem, params);
            }
        }
    }

    /**
     * Applies clickability, text, bar progress and background to one phase row. Because
     * clickability is set here, a later setOnClickListener on the row would turn it back on.
     */
    private void setPhaseButtonAttribute(TextView textView, ProgressBar progressBar, int textId, boolean isClickable, int progress, int drawableId) {
        textView.setClickable(isClickable);
        textView.setText(textId);
        progressBar.setProgress(progress);
        textView.setBackgroundResource(drawableId);
    }

    /** 领取奖励失败弹框 */
    private void showGetRewardFailureDialog(){
        try {
            DialogADView.Builder buidler = new DialogADView.Builder(this);
            buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
            buidler.setMessage(R.string.activity_appinfo_get_all_task_content);
            buidler.setPositiveButton(R.string.activity_appinfo_goto_activity_center,new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            // Opens the activity-center web page only when the app config gives a
                            // non-empty URL; the dialog closes either way.
                            if(Global.getAppConfig() != null && !TextUtils.isEmpty(Global.getAppConfig().getActivityCenter())){
                                Intent intent = new Intent(AppInfoActivity.this, WebviewActivity.class);
                                intent.putExtra("url", Global.getAppConfig().getActivityCenter());
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
            buidler.setNegativeButton(R.string.activity_accountcenter_exitdialog_cancel,new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                }
            });
            buidler.create().show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and swallowed, so the
            // reward flow simply ends.
            L.s("AppInfoActivity showGetRewardFailureDialog e = "+e.toString());
        }
    }

    /**
     * Priority order: an installed package shows the start text, then an entry for the package in
     * Utils.appFileMap shows the install-ready text, and only then does the stored download status
     * decide. For STATUS_NO with no positive APK size, the button keeps whatever it showed before.
     */
    public void showDownButton() {
        int status = mDBHelper.getStatus(mCurrentTask.getLink());
        int progress = mDBHelper.getProgress(mCurrentTask.getLink());
        Down down = Utils.appFileMap.get(mCurrentTask.getApkPackage());
        if (Utils.checkPackage(this, mCurrentTask.getApkPackage())) {
            setDownButtonAttribute(DownloadManager.STATUS_FINISHED, 100, getText(R.string.activity_taskcenter_progress_button_start));
        }else if (down!=null) {
            setDownButtonAttribute(DownloadManager.STATUS_FINISHED, 100, getText(R.string.activity_taskcenter_progress_button_ok));
        }else {
            switch (status) {
            case DownloadManager.STATUS_NO:
                if (mCurrentTask.getApkSize()>0) {
                    setDownButtonAttribute(status, 100, getApkSizeToString(mCurrentTask.getApkSize()));
                }
                break;
            case DownloadManager.STATUS_INIT:
                setDownButtonAttribute(status, progress, getText(R.string.app_status_downloading));
                break;
            case DownloadManager.STATUS_DOWNLOADING:
                // A nonzero live value from the callback replaces the stored progress; 0 is
                // treated as no live value.
                if (mProgress!=0) {
                    progress=mProgress;
                }
                setDownButtonAttribute(status, progress, getText(R.string.app_status_downloading));
                break;
            case DownloadManager.STATUS_PAUSED:
                if (mProgress!=0) {
                    progress=mProgress;
                }
                setDownButtonAttribute(status, progress, getText(R.string.netchange_downing));
                break;
            case DownloadManager.STATUS_FINISHED:
                setDownButtonAttribute(status, 100, getText(R.string.activity_taskcenter_progress_button_ok));
                break;
            case DownloadManager.STATUS_FAILED:
                setDownButtonAttribute(status, progress, getText(R.string.netchange_downing));
                break;
            case DownloadManager.STATUS_WAIT:
                setDownButtonAttribute(status, 100, getText(R.string.activity_taskcenter_progress_button_wait));
                break;
            }
        }
    }

    /**
     * Builds an HTML snippet for Html.fromHtml. Gift type 1 shows the days, and any other type
     * shows the score plus the score name, each in bold with the red colour resource.
     */
    private String getDescScore(PhaseDesc phaseDesc){
        return phaseDesc.getGiftType()==1? new StringBuffer().append("可获得").append("<b><font color='" + getResources().getColor(R.color.red_color) + "'>" + phaseDesc.getDays()+"天上网时间</font></b>").toString()
                : new StringBuffer().append("可获得").append("<b><font color='" + getResources().getColor(R.color.red_color) + "'>" + phaseDesc.getScore() + "</font></b>").append(AppUtils.getScoreName()).toString();
    }

    /**
     * The status only picks the icon: none for not started, finished and waiting, the downloading
     * icon for init and downloading, and the pause icon for paused and failed. The bar and text
     * are always updated.
     */
    private void setDownButtonAttribute(int status, int progress, CharSequence text) {

        switch (status) {
            case DownloadManager.STATUS_NO:
            case DownloadManager.STATUS_FINISHED:
            case DownloadManager.STATUS_WAIT:
                mDownloadStatusImg.setVisibility(View.GONE);
                break;
            case DownloadManager.STATUS_INIT:
            case DownloadManager.STATUS_DOWNLOADING:
                mDownloadStatusImg.setVisibility(View.VISIBLE);
                mDownloadStatusImg.setImageResource(R.drawable.activity_appinfo_download_ing);
                break;
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_FAILED:
                mDownloadStatusImg.setVisibility(View.VISIBLE);
                mDownloadStatusImg.setImageResource(R.drawable.activity_appinfo_download_pause);
                break;
        }
        mDownloadProgressBar.setProgress(progress);
        mDownloadText.setText(text);
    }

    /**
     * All sizes under 1024 bytes show as under 1K. The K band stops at 1000K rather than 1024K.
     * For example, 512000 bytes gives "500.0K", 3145728 bytes gives "3.0M", and 1024000 bytes
     * (1000K) gives "1.0M". The free-download text is used only on the Cynoto network.
     */
    private String getApkSizeToString(int intApkSize) {
        // Float division keeps fractions, so 1536 bytes gives kByte 1.5 and the text "1.5K".
        double kByte = intApkSize / 1024f;
        double mByte = intApkSize / 1024f / 1024f;
        double gByte = intApkSize / 1024f / 1024f / 1024f;

        String str;
        // Negative sizes also take this branch, since the test is on the raw byte count.
        if (intApkSize <1024) {
            if (NetCheck.getInstance().isCynoto()) {
                str = getResources().getString(R.string.appinfo_free_download_text, "小于1K");
            }else {
                str = getResources().getString(R.string.appinfo_download_text, "小于1K");
            }
        }else if (kByte >= 1 && kByte < 1000) {
            if (NetCheck.getInstance().isCynoto()) {
                str = getResources().getString(R.string.appinfo_free_download_text, String.format("%.1f",kByte)+"K");
            }else {
                str = getResources().getString(R.string.appinfo_download_text, String.format("%.1f",kByte)+"K");
            }
        }else if (kByte >= 1000 && mByte < 1000) {
            if (NetCheck.getInstance().isCynoto()) {
                str = getResources().getString(R.string.appinfo_free_download_text, String.format("%.1f",mByte)+"M");
            }else {
                str = getResources().getString(R.string.appinfo_download_text, String.format("%.1f",mByte)+"M");
            }
        }else if (mByte >= 1000) {
            if (NetCheck.getInstance().isCynoto()) {
                str = getResources().getString(R.string.appinfo_free_download_text,String.format("%.1f",gByte)+"G");
            }else {
                str = getResources().getString(R.string.appinfo_download_text, String.format("%.1f",gByte)+"G");
            }
        }else {
            str = "未知大小";
        }
        return str;

    }

    /**
     * True when any install record's IMEI matches this device's, compared ignoring case; an empty
     * list gives false.
     */
    private boolean isCanDoTask(List<InstallInfo> installInfos){
        boolean isCanDoing = false ;
        for(InstallInfo i : installInfos){
            if(DeviceUtils.getImei().equalsIgnoreCase(i.getImei())){
                isCanDoing = true;
                break;
            }
        }

        return isCanDoing;
    }

    /**
     * Offers a choice between days and points. When days is 0, the day option and its divider are
     * hidden and the title switches to the negative-score message, so only points can be picked.
     * Both options report the step as position+1, and only the day option adds "days". The dialog
     * closes after each reply, success or failure, and taps outside it do not close it.
     */
    private void createGetRewardDialog(final int days, final int score, final  int position,final TextView taskStepButton,final ProgressBar taskStepProgress){
        DialogADView.Builder dialogBuild = new DialogADView.Builder(Global.getBaseActivity());

        if(days>0){
            dialogBuild.setTitle(R.string.appinfo_task_choice_getreward_text);
        }else{
            dialogBuild.setTitle("您当前积分小于0，无法直接领取时间，请领取积分。");
        }

        final DialogADView dialog;

        LinearLayout layout = (LinearLayout)View.inflate(this, R.layout.appinfoactivity_getreward_dialog, null);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        TextView dayContent = (TextView) layout.findViewById(R.id.appinfo_getreward_day);
        TextView pointContent = (TextView) layout.findViewById(R.id.appinfo_getreward_hi_point);
        View dayContentLine = layout.findViewById(R.id.appinfo_getreward_day_line);

        if(days>0){
            dayContent.setText(days + "天上网时间");
        }else{
            dayContent.setVisibility(View.GONE);
            dayContentLine.setVisibility(View.GONE);
        }

        // With a score of 0 or less, the point option keeps the layout's default text but stays
        // clickable.
        if(score>0){
            pointContent.setText(score + "Hi点");
        }

        dialogBuild.setContentView(layout);
        dialog = dialogBuild.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Listeners are attached after show; each refers to the final dialog created above.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dayContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> params = new HashMap<String, Object>();
                params.put("id",mCurrentTask.getId());
                params.put("step",position+1);
                params.put("days",days);
                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REPORT_TASK_PRORESS, params, new UICallback<String>() {
                    @Override
                    public void call(CallResult<String> result) {
                        if(result.isSuccess()){
                            setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_alreadyget_text, false, 100, R.drawable.layout_appinfo_taskbutton_gray_bg);
                        }else{
                            Toast.makeText(AppInfoActivity.this, "领取失败！", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        pointContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> params = new HashMap<String, Object>();
                params.put("id",mCurrentTask.getId());
                params.put("step",position+1);
                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REPORT_TASK_PRORESS, params, new UICallback<String>() {
                    @Override
                    public void call(CallResult<String> result) {
                        if(result.isSuccess()){
                            setPhaseButtonAttribute(taskStepButton, taskStepProgress, R.string.appinfo_taskstep_alreadyget_text, false, 100, R.drawable.layout_appinfo_taskbutton_gray_bg);
                        }else{
                            Toast.makeText(AppInfoActivity.this, "领取失败！", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

}
