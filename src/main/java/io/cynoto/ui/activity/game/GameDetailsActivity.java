/*
 * Shows one game's detail page loaded from the server and, when the game is tied to a task known
 * to TaskManager, a download button plus a list of task steps with rewards. onCreate reads the
 * "type" extra and fetches either game details by apkId or game-task details by id; both callbacks
 * parse the "result" object with Gson into details and call initData, which fills every view. When
 * a task exists, initData also builds mDown and the step rows. Download clicks go through
 * clickAction to DownloadManager, whose callback from getCallback repaints the button.
 * refreshTaskInfo replaces mCurrentTask, and the REFRESHPHASE message then makes mHandler redraw
 * the steps. clickAction reads mCurrentTask and mDown, which only initData sets, so the download
 * frame relies on initData having found a task.
 */
package io.cynoto.ui.activity.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.db.DBHelper;
import io.cynoto.download.DownloadManager;
import io.cynoto.download.OnDownloadCallback;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.TaskManager;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.RoundCornerImageView;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.UMengUtils;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NetCheck.NetState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own header, summary and download views; onClick tells them
 * apart by view id.
 */
public class GameDetailsActivity extends CommonActivity implements OnClickListener {
    /**
     * Value of the "type" extra. onCreate compares only against FOR_GAME, so FOR_TASK, null or any
     * other value takes the task path.
     */
    public static final String FOR_GAME = "forGame";
    public static final String FOR_TASK = "forTask";
    /**
     * Server data for the page; it stays null until a fetch succeeds, and initData and onClick
     * read it without a null check.
     */
    private GameDetails details;
    /**
     * Id sent to the game-details endpoint; recommendation rows pass their relation_apk_url here
     * when they open a new page.
     */
    private String apkId;
    /**
     * Id sent to the game-task endpoint when type is not FOR_GAME.
     */
    private String id;
    private String type;
    private TextView tv_summary;
    private TextView tv_summary_show_all;
    private LinearLayout mStep;
    private LinearLayout ll_game_info_pic;
    private LinearLayout ll_recommendation_game;
    private LinearLayout ll_game_moment;
    private TextView tv_game_name;
    private TextView tv_game_info;
    private TextView tv_topic_count;
    private TextView tv_gift_count;
    private ImageView iv_game_banner_bg;
    private RoundCornerImageView game_logo;
    /**
     * Message codes that mHandler switches on.
     */
    private static final int REFRESHPHASE = 10001;
    private static final int UPLOAD_APPTASK_TIMINGINFO = 10002;
    private FrameLayout mDownloadFramelayout;
    private TextView mDownloadText;
    private ImageView mDownloadStatusImg;
    private ProgressBar mDownloadProgressBar;

    private DialogADView mDialogView;
    private DownloadManager mDownloadManager;
    private DBHelper mDBHelper;
    /**
     * Download descriptor built from mCurrentTask in initData; clickAction uses its link, package
     * name and id.
     */
    private Down mDown;
    /**
     * Last progress value from onDownloadProgress; showDownButton prefers it over the stored value
     * when it is nonzero.
     */
    private int mProgress;
    private String game_id;
    /**
     * Parsed from details.task_id; stays 0 when the response has no task id, which keeps onResume
     * from showing the download bar.
     */
    private int mTaskId;
    private Task mCurrentTask;
    private boolean mComeFromTaskList;//首次onResume时跳过任务刷新
    private TextView tv_achieved_task;
    private LinearLayout ll_appinfo_download_framelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        mDBHelper =DBHelper.getInstance(this);
        mDownloadManager = DownloadManager.getInstance();
        initView();
        // Set before the fetch starts. The first onResume runs right after onCreate and clears it,
        // so the refresh branch in onResume only runs when the user comes back to this page.
        mComeFromTaskList = true;
        // type also decides which endpoint showfailDialog retries.
        type = getIntent().getStringExtra("type");
        if(FOR_GAME.equals(type)){
            apkId = getIntent().getStringExtra("apkId");
            getGameData();
        }else{
            id = getIntent().getStringExtra("id");
            getGameTaskData();
        }
    }

    private void initData() {
    	// Only a response that carries a task id makes the page look the task up locally. parseInt
    	// throws NumberFormatException for a non-numeric id, and nothing in this method catches
    	// it.
    	if(!Utils.isNull(details.task_id)){
            mTaskId = Integer.parseInt(details.task_id);
    		mCurrentTask = TaskManager.instance.getById(mTaskId);
        	// If TaskManager does not know the id, mCurrentTask stays null. The step list and
        	// download bar then stay as they are, and later onResume calls keep the bar hidden.
        	if (mCurrentTask != null) {
        	    mDown = new Down(mCurrentTask);
        	    showPhaseDescs();
        	    TaskManager.instance.refreshTask();
        	    showDownButton();
        	    // The bar is shown here because the first onResume runs before the network reply
        	    // arrives, and that call has already set it to GONE.
        	    ll_appinfo_download_framelayout.setVisibility(View.VISIBLE);
        	}
    	}
    	
        // Each image listener switches to FIT_XY only after a load finishes with a non-empty URI,
        // so the view keeps its layout scale type while the image is pending.
        if (!TextUtils.isEmpty(details.apk_head_http)) {
            ImageUtils.displayImage(details.apk_head_http, iv_game_banner_bg,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (!TextUtils.isEmpty(imageUri)) {
                                ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                            }
                        }
                    });
        }

        if (!TextUtils.isEmpty(details.apk_icon_http)) {
            ImageUtils.displayImage(details.apk_icon_http, game_logo);
        }
        tv_game_name.setText(details.apk_name);
        // Labels and size are joined by three spaces, for example "RPG   120M".
        tv_game_info.setText(details.apk_labels +"   "+ details.apk_size);
        // Zero or negative counts show a "none yet" text. A positive count is put into the
        // sentence, for example news_count 3 gives "已有3个话题".
        if(details.news_count<=0){
            tv_topic_count.setText("暂无话题");
        }else{
            tv_topic_count.setText("已有"+details.news_count+"个话题");
        }
        if(details.gift_count<=0){
            tv_gift_count.setText("暂无可领取礼包");
        }else{
            tv_gift_count.setText("有"+details.gift_count+"个礼包未领");
        }
        
        //bind Action
        findViewById(R.id.ll_topic).setOnClickListener(this);
        findViewById(R.id.ll_gift).setOnClickListener(this);
        findViewById(R.id.rl_game_moment).setOnClickListener(this);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        
        tv_summary.setText(details.apk_detail);
        // getDimension returns pixels as a float; the int cast drops the fraction.
        int width = (int) getResources().getDimension(R.dimen.layout_game_details_info_width);
        int height = (int) getResources().getDimension(R.dimen.layout_game_details_info_height);
        // Cleared first so that each initData call rebuilds the screenshot strip instead of
        // appending to it.
        ll_game_info_pic.removeAllViews();
        for (int i = 0; i < details.apk_images_http.size(); i++) {
            String url = details.apk_images_http.get(i);
            View view = View.inflate(this, R.layout.layout_video_grid_item, null);
            TextView label = (TextView) view.findViewById(R.id.label);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            label.setVisibility(View.GONE);
            // The image gets the fixed screenshot size, and its container gets the same width with
            // 4dp margins on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            icon.setLayoutParams(params);
            if (!TextUtils.isEmpty(url)) {
                ImageUtils.displayImage(url, icon, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (!TextUtils.isEmpty(imageUri)) {
                            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                        }
                    }
                });
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            lp.setMargins(DensityUtils.dip2px(this, 4), 0, DensityUtils.dip2px(this, 4), 0);
            ll_game_info_pic.addView(view, lp);
        }

        // One row per related game, each with an icon, a name and a click that opens that game.
        ll_recommendation_game.removeAllViews();
        for (int i = 0; i < details.relation_apks.size(); i++) {
            final GameDetails.relationApks relationApks = details.relation_apks.get(i);
            View view = View.inflate(this, R.layout.layout_game_details_recommendation, null);
            TextView label = (TextView) view.findViewById(R.id.label);
            RoundCornerImageView icon = (RoundCornerImageView) view.findViewById(R.id.icon);
            LinearLayout main = (LinearLayout) view.findViewById(R.id.main);
            if (!TextUtils.isEmpty(relationApks.relation_apk_icon_http)) {
                ImageUtils.displayImage(relationApks.relation_apk_icon_http, icon,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (!TextUtils.isEmpty(imageUri)) {
                                    ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                                }
                            }
                        });
            }
            if (!TextUtils.isEmpty(relationApks.relation_apk_name)) {
                label.setText(relationApks.relation_apk_name);
            }
            // Copied into a final local so that each row's listener keeps its own URL rather than
            // the loop's last one.
            final String relation_apk_url = relationApks.relation_apk_url;
            main.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a new instance of this activity in game mode. The row's
                    // relation_apk_url becomes apkId, so getGameData sends it as the id.
                    Intent intent = new Intent(GameDetailsActivity.this,
                            GameDetailsActivity.class);
                    intent.putExtra("apkId", relation_apk_url);
                    intent.putExtra("type", GameDetailsActivity.FOR_GAME);
                    startActivity(intent);
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(DensityUtils.dip2px(this, 25), 0, DensityUtils.dip2px(this, 25), 0);
            ll_recommendation_game.addView(view, lp);
        }
        // One row per news item. A missing icon hides the image, and a missing title or
        // description leaves the layout's own text.
        ll_game_moment.removeAllViews();
        for (int i = 0; i < details.news.size(); i++) {
            GameDetails.gameNews gameNews = details.news.get(i);
            View view = View.inflate(this, R.layout.layout_game_details_moments, null);
            TextView tv_moments_name = (TextView) view.findViewById(R.id.tv_moments_name);
            TextView tv_moments_info = (TextView) view.findViewById(R.id.tv_moments_info);
            ImageView iv_moments = (ImageView) view.findViewById(R.id.iv_moments);
            if (!TextUtils.isEmpty(gameNews.news_icon_http)) {
                iv_moments.setVisibility(View.VISIBLE);
                ImageUtils.displayImage(gameNews.news_icon_http, iv_moments,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (!TextUtils.isEmpty(imageUri)) {
                                    ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                                }
                            }
                        });
            } else {
                iv_moments.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(gameNews.news_title)) {
                tv_moments_name.setText(gameNews.news_title);
            }

            if (!TextUtils.isEmpty(gameNews.news_description)) {
                tv_moments_info.setText(gameNews.news_description);
            }
            // Captured per row; a tap opens this item's URL in WebviewActivity.
            final String url = gameNews.news_url;
            view.findViewById(R.id.main).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(GameDetailsActivity.this, WebviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
            ll_game_moment.addView(view);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_back_btn:
            finish();
            break;
        // Topic and moments headers both open news_url, but only when news_count is positive,
        // matching the "none yet" label shown for zero.
        case R.id.ll_topic:
        case R.id.rl_game_moment:
            if(details.news_count>0){
                Intent intent=new Intent(GameDetailsActivity.this, WebviewActivity.class);
                intent.putExtra("url", details.news_url);
                startActivity(intent);
            }
            break;
        // Opens gift_url only when gift_count is positive.
        case R.id.ll_gift:
            if(details.gift_count>0){
                Intent intent=new Intent(GameDetailsActivity.this, WebviewActivity.class);
                intent.putExtra("url", details.gift_url);
                startActivity(intent);
            }
            break;
        // Toggles the summary. Every click allows up to 10 ellipsized lines. When the label reads
        // "收起" (collapse), setLines(3) pins the height to three lines and the label becomes "全文"
        // (full text). Otherwise only the label changes. The next expand's setMaxLines(10) raises
        // the cap again, while the minimum of three lines set by setLines stays.
        case R.id.tv_summary_show_all:
            tv_summary.setSingleLine(false);
            tv_summary.setMaxLines(10);
            tv_summary.setEllipsize(TruncateAt.END);
            if (tv_summary_show_all.getText().toString().equals("收起")) {
                tv_summary.setLines(3);
                tv_summary_show_all.setText("全文");
            } else {
                tv_summary_show_all.setText("收起");
            }
            break;
        // Starts, pauses, resumes, installs or launches through clickAction, then records a "下载"
        // click event.
        case R.id.activity_appinfo_download_framelayout:
            clickAction();
            UMengUtils.onChirenClick("下载");
            break;
        }
    }
    
    /**
     * Posts id=apkId to the game-details endpoint behind a wait dialog, which each callback closes
     * before branching. On failure a retry dialog appears. A success without a "result" key, or a
     * JSONException, leaves the page empty with no dialog.
     */
    protected void getGameData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", apkId);
        L.s("getGameData.apkId:"+apkId);
        waitDialogShow();
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_GAME_DETAILS, params,
                new UICallback<JSONObject>() {
                    @Override
                    public void call(CallResult<JSONObject> result) {
                        waitDialogClose();
                        if (result.isSuccess()) {
                            JSONObject jsonObject = result.getObj();
                            if (jsonObject != null && jsonObject.has("result")) {
                                try {
                                    // The "result" object is turned back into a string so that
                                    // Gson can map it onto GameDetails.
                                    details = new Gson().fromJson(result.getObj()
                                            .getJSONObject("result").toString(), GameDetails.class);
                                    initData();
                                } catch (JSONException e) {
                                    logException(e);
                                }
                            }
                        } else {
                            showfailDialog();
                        }
                    }
                });
    }

    /**
     * Same flow as getGameData with id and the game-task endpoint. Both replies are parsed into
     * the same GameDetails shape and drawn by the same initData.
     */
    protected void getGameTaskData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        
        waitDialogShow();
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_GAME_TASK_DETAILS, params,
                new UICallback<JSONObject>() {
                    @Override
                    public void call(CallResult<JSONObject> result) {
                        waitDialogClose();
                        if (result.isSuccess()) {
                            JSONObject jsonObject = result.getObj();
                            if (jsonObject != null && jsonObject.has("result")) {
                                try {
                                    details = new Gson().fromJson(result.getObj()
                                            .getJSONObject("result").toString(), GameDetails.class);
                                    initData();
                                } catch (JSONException e) {
                                    logException(e);
                                }
                            }
                        } else {
                            showfailDialog();
                        }
                    }
                });
    }

    /**
     * Only caches views and wires the summary toggle and download frame. Everything that depends
     * on data waits for initData.
     */
    private void initView() {
        tv_summary = (TextView) findViewById(R.id.tv_summary);
        tv_summary_show_all = (TextView) findViewById(R.id.tv_summary_show_all);
        mStep = (LinearLayout) findViewById(R.id.ll_achieve_task);
        ll_game_info_pic = (LinearLayout) findViewById(R.id.ll_game_info_pic);
        ll_recommendation_game = (LinearLayout) findViewById(R.id.ll_recommendation_game);
        ll_game_moment = (LinearLayout) findViewById(R.id.ll_game_moment);
        ll_appinfo_download_framelayout = (LinearLayout) findViewById(R.id.ll_appinfo_download_framelayout);
        mDownloadStatusImg = (ImageView) findViewById(R.id.activity_appinfo_download_status_img);
        mDownloadText = (TextView) findViewById(R.id.activity_appinfo_download);
        tv_game_name = (TextView) findViewById(R.id.tv_game_name);
        tv_game_info = (TextView) findViewById(R.id.tv_game_info);
        tv_topic_count = (TextView) findViewById(R.id.tv_topic_count);
        tv_gift_count = (TextView) findViewById(R.id.tv_gift_count);
        tv_achieved_task = (TextView) findViewById(R.id.tv_achieved_task);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.activity_appinfo_progressbar);
        iv_game_banner_bg =  (ImageView) findViewById(R.id.iv_game_banner_bg);
        game_logo =  (RoundCornerImageView) findViewById(R.id.game_logo);
        tv_summary_show_all.setOnClickListener(this);
        
        mDownloadFramelayout = (FrameLayout) findViewById(R.id.activity_appinfo_download_framelayout);
        mDownloadFramelayout.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // All three must hold: a task id was parsed, this is not the first resume, and the task
        // was found. On a return visit the local task list is refreshed and the button redrawn at
        // once. About one second later refreshTaskInfo asks the server for this task, and the
        // steps are redrawn through REFRESHPHASE.
        if (mTaskId > 0 && !mComeFromTaskList && mCurrentTask != null) {
            TaskManager.instance.refreshTask();
            showDownButton();
            ll_appinfo_download_framelayout.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTaskInfo();
                }
            }, 1000);
        } else {
        	// This branch also runs on the first resume, before data arrives; initData makes the
        	// bar visible again if it finds a task.
        	ll_appinfo_download_framelayout.setVisibility(View.GONE);
        }
        
        // Cleared only after the check above, so that check still sees true on the first resume.
        if (mComeFromTaskList) {
            mComeFromTaskList = false;
        }
    }
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESHPHASE:
            	showPhaseDescs();
                break;
            // arg1 carries the phase index from showPhaseDescs. The event sends that index, the
            // task id and the package name of the current task as it is when the message is
            // handled.
            case UPLOAD_APPTASK_TIMINGINFO:
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("index", msg.arg1);
                data.put("taskId", mTaskId);
                data.put("packName", mCurrentTask.getApkPackage());
                Global.fireServiceEvent(ServiceEventType.UPLOAD_APPTASK_TIMINGINFO, data);
                break;
            }
        }
    };
        
    /**
     * Asks for this single task id. When the result list holds at least one task, its first
     * element replaces mCurrentTask.
     */
    public void refreshTaskInfo() {
        final Map<String, Object> params = new HashMap<String, Object>(1);
        // A single task id is sent under "id_list".
        params.put("id_list", mTaskId);
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_TASK_LIST, 
                params, new SilentCallback<Task>() {
                    @Override
                    public void call(CallResult<Task> result) {
                        // On failure or an empty list the old task is kept and no redraw happens.
                        if (result.isSuccess() && !result.getObjList().isEmpty()) {
                        	mCurrentTask = result.getObjList().get(0);
                        	mHandler.sendEmptyMessage(REFRESHPHASE);
                        }
                    }
                });
    }
    
    public void showPhaseDescs() {
    	// Rows start at index 1, so element 0 is never drawn. A list of one or no elements leaves
    	// mStep untouched, including rows from an earlier call. For example, four descriptors give
    	// rows "第1步" to "第3步".
    	if (mCurrentTask.getPhaseDescs().size() > 1) {
    		mStep.removeAllViews();
            for (int i = 1; i < mCurrentTask.getPhaseDescs().size(); i++) {
            	// position equals the row index i. It keys the local runtime lookup and the upload
            	// message, and reward reports send position + 1.
            	final int position = i;
                final PhaseDesc phaseDesc = mCurrentTask.getPhaseDescs().get(i);
                View taskStepItem = View.inflate(this, R.layout.item_game_achieve_task, null);
                TextView step = (TextView) taskStepItem.findViewById(R.id.activity_appinfo_steptask);
                TextView desc = (TextView) taskStepItem.findViewById(R.id.activity_appinfo_steptask_desc);
                TextView score = (TextView) taskStepItem.findViewById(R.id.item_game_task_score);
                final ProgressBar taskStepProgress = (ProgressBar) taskStepItem.findViewById(R.id.activity_appinfo_steptask_progressbar);
                final TextView taskStepButton = (TextView) taskStepItem.findViewById(R.id.activity_appinfo_steptask_go);
                step.setText("第" + i + "步");
                desc.setText(phaseDesc.getDesc());
                // A gift type of 1 shows the reward in days, such as "+3天"; any other type shows
                // the score, such as "+50".
                if(phaseDesc.getGiftType()==1){
                    score.setText("+"+phaseDesc.getDays() + "天");
                }else{
                    score.setText("+"+phaseDesc.getScore());
                }
                Log.e("phase", "phaseDesc.getStatus = " + phaseDesc.getStatus());
                switch (phaseDesc.getStatus()) {
                case 0://去完成
                    taskStepButton.setTag("应用详情-去完成");
                    // 取阶段进度与本地统计运行时长中的较大者
                    int progressTime = phaseDesc.getProgress();
                    int totalTime = phaseDesc.getTime();
                    // Runtime recorded locally for this task and phase index.
                    int daoProgressTime = DaoLocator.getAppTaskTimingInfoDAO().getSumRuntimeForCurrentPhaseOfTask(mTaskId, position);
                    // Example: progress 120, local runtime 300 and time 600 give 300 / 600 * 100 =
                    // 50, shown as a progress of 50 with "去完成" enabled.
                    float progressNum;
					if (progressTime >= daoProgressTime) {
						// Float division. If time is 0, a positive progress gives Infinity, which
						// shows the sending state below. 0/0 gives NaN, which fails the >= 100 test
						// and casts to progress 0.
						progressNum = (float) progressTime / totalTime * 100;
					} else {
						progressNum = (float) daoProgressTime / totalTime * 100;
					}
                    // 100 or above counts as done and triggers the upload. Below 100 shows the
                    // clickable "去完成". ProgressBar clamps a value above its max.
                    if(progressNum >= 100) {
                        setPhaseButtonAttribute(taskStepButton, taskStepProgress,
                                "发送中", false, (int) progressNum, R.drawable.icon_game_task_button);
                        // Each finished phase queues its own upload, and this repeats whenever
                        // showPhaseDescs redraws a phase still in status 0 at 100 or more.
                        Message msg = mHandler.obtainMessage(UPLOAD_APPTASK_TIMINGINFO, position, 0);
                        msg.sendToTarget();
                    } else {
                        setPhaseButtonAttribute(taskStepButton, taskStepProgress,
                        		"去完成", true, (int) progressNum, R.drawable.icon_game_task_button);
                    }
                    // In this status a tap on the row button behaves like a tap on the download
                    // button.
                    taskStepButton.setOnClickListener(new BaseListener() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                                clickAction();
                        }
                    });
                    // setOnClickListener makes a view clickable again, so a finished phase must be
                    // disabled after the listener is attached.
                    if(progressNum >= 100) {
                        taskStepButton.setClickable(false);
                    }
                    break;
                // Claiming first asks the server whether a reward may be taken. A user score of 0
                // or more with a days reward opens the choice dialog. A score of 0 or more without
                // days reports the step at once. A negative score opens the dialog with days 0, so
                // only points are offered. If the server refuses, a dialog points to the activity
                // center.
                case 1://领取奖励-领取奖励
                    taskStepButton.setTag("应用详情-领取奖励");
                    setPhaseButtonAttribute(taskStepButton, taskStepProgress,
                            "领取", true, 100, R.drawable.icon_game_task_button);
                    taskStepButton.setOnClickListener(new BaseListener() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            ApiGlobal.executeApiForUI(ApiType.TYPE_GET_IS_CAN_GET_REWARD, null, new UICallback<String>() {
                                @Override
                                public void call(CallResult<String> result) {
                                    if (result.isSuccess()) {
                                        if (Global.getUser().getvScore() >= 0) {
                                            if(phaseDesc.getDays()>0){
                                                createGetRewardDialog(phaseDesc.getDays(), phaseDesc.getScore(), position, taskStepButton, taskStepProgress);
                                            }else{
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("id", mCurrentTask.getId());
                                                // The step number sent is one more than the row
                                                // index and its label, so row "第2步" (i = 2) reports
                                                // step 3.
                                                params.put("step", position + 1);
                                                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REPORT_TASK_PRORESS, params, new UICallback<String>() {
                                                    @Override
                                                    public void call(CallResult<String> result) {
                                                        if(result.isSuccess()) {
                                                            setPhaseButtonAttribute(taskStepButton, taskStepProgress, "已领取", false, 100, R.drawable.icon_game_task_button_gray);
                                                        } else {
                                                            Toast.makeText(GameDetailsActivity.this, "领取失败！", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        } else {// 积分小于0时只能领取积分
                                            createGetRewardDialog(0, phaseDesc.getScore(), position, taskStepButton, taskStepProgress);
                                        }
                                    } else {
                                        showGetRewardFailureDialog();
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 2://已领取-不可点
                    setPhaseButtonAttribute(taskStepButton, taskStepProgress,
                    		"已领取", false, 100, R.drawable.icon_game_task_button_gray);
                    break;
                case 3://去完成-不点
                    setPhaseButtonAttribute(taskStepButton, taskStepProgress,
                    		"去完成", false, 0, R.drawable.icon_game_task_button_gray);
                    break;
                }
                // The last drawn row hides its bottom connector line.
                if (i == mCurrentTask.getPhaseDescs().size() - 1) {
                    taskStepItem.findViewById(R.id.line_bottom).setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mStep.addView(taskStepItem, params);
            }
    	}
    }
    
    /**
     * Decides the download button's action in a fixed order. First, if the APK is larger than free
     * space, it warns. Then an installed package is launched only if the device IMEI is in the
     * task's install list. Next a finished download is installed, and no network shows a dialog. A
     * paused or failed download resumes, and a running one pauses. An initial or absent one is
     * added, asking first on mobile data. Any other status does nothing.
     */
    public void clickAction() {
        Storage storage = Utils.getSpaceStorage();
        long size = storage.getFreesize();
        if (mCurrentTask.getApkSize() > size) {
            sizeTooLow();
        } else {
            // Read before the branches, although the installed-package check comes first, so
            // launching works whatever the download status and even offline.
            int status = DBHelper.getInstance(this).getStatus(mDown.getLink());
            if (Utils.checkPackage(this, mDown.getPackagename())) {
                // A null install list shows the cannot-do dialog; otherwise the list must contain
                // this device's IMEI.
                if (mCurrentTask.getInstallInfos() == null || mCurrentTask.getInstallInfos().size() < 0 
                        || !isCanDoTask(mCurrentTask.getInstallInfos())) {
                    showCanNotDoTaskDialogView();
                } else {
                    Utils.startApk(this, mDown);
                }
            } else if (status == DownloadManager.STATUS_FINISHED) {
                // Marks the task as installing in TaskManager before handing the file to the
                // installer.
                TaskManager.instance.beginInstall(mDown.getId());
                Utils.installAPK(this, mDown, mDownloadManager);
            } else if (NetCheck.getInstance().getState() == NetState.NO_NET) {
                showNoNetDialogView();
            } else if (status == DownloadManager.STATUS_PAUSED
                    || status == DownloadManager.STATUS_FAILED) {
                if (NetCheck.getInstance().getState() == NetState.MOBILE_NET) {
                    showMobileNetDialogView(true, mDown, getCallback(this));
                } else {
                    mDownloadManager.resumeTask(this, mDown, getCallback(this));
                }
            } else if (status == DownloadManager.STATUS_DOWNLOADING) {
                mDownloadManager.pauseTask(mDown.getLink());
            } else if (status == DownloadManager.STATUS_INIT
                    || status == DownloadManager.STATUS_NO) {
                if (NetCheck.getInstance().getState() == NetState.MOBILE_NET) {
                    showMobileNetDialogView(false, mDown, getCallback(this));
                } else {
                    mDownloadManager.addTask(this, mDown, getCallback(this));
                }
            }
        }
    }
    
    /**
     * Building and showing are wrapped in a try block; any exception is logged and no dialog
     * appears. The positive button opens the activity-center URL only when the app config provides
     * one, and both buttons dismiss.
     */
    private void showGetRewardFailureDialog() {
        try {
            DialogADView.Builder buidler = new DialogADView.Builder(this);
            buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
            buidler.setMessage(R.string.activity_appinfo_get_all_task_content);
            buidler.setPositiveButton(R.string.activity_appinfo_goto_activity_center,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Global.getAppConfig() != null && !TextUtils.isEmpty(Global.getAppConfig().getActivityCenter())) {
                                Intent intent = new Intent(GameDetailsActivity.this, WebviewActivity.class);
                                intent.putExtra("url", Global.getAppConfig().getActivityCenter());
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
            buidler.setNegativeButton(R.string.activity_accountcenter_exitdialog_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            buidler.create().show();
        } catch (Exception e) {
            L.s("AppInfoActivity showGetRewardFailureDialog e = " + e.toString());
        }
    }
    
    /**
     * Confirm clears the NetCheck stop-download flag, then resumes or adds the task depending on
     * isResume. It dismisses through mDialogView, which this method set last.
     */
    private void showMobileNetDialogView(final boolean isResume, final Down down,
            final OnDownloadCallback callback) {
        DialogADView.Builder builder = new DialogADView.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.appinfo_dialog_no_wifi);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetCheck.getInstance().setStopDownload(false);
                if (isResume) {
                    mDownloadManager.resumeTask(GameDetailsActivity.this, down, callback);
                } else {
                    mDownloadManager.addTask(GameDetailsActivity.this, down, callback);
                }
                mDialogView.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // mDialogView is shared by three dialog builders and holds whichever was shown most
        // recently.
        mDialogView = builder.create();
        mDialogView.show();
    }

    /**
     * Informs only; the single button dismisses.
     */
    private void showNoNetDialogView() {
        DialogADView.Builder builder = new DialogADView.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.appinfo_dialog_no_net);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        mDialogView = builder.create();
        mDialogView.show();
    }

    /**
     * Shown when the package is installed but this device is not in the task's install list.
     */
    private void showCanNotDoTaskDialogView() {
        DialogADView.Builder builder = new DialogADView.Builder(this);
        builder.setTitle(R.string.appinfo_task_can_not_do);
        builder.setMessage(R.string.appinfo_task_can_not_do_content);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        mDialogView = builder.create();
        mDialogView.show();
    }
    
    /**
     * True when any entry's IMEI equals the device IMEI, ignoring case. An empty list gives false,
     * and an entry with a null IMEI never matches, because equalsIgnoreCase(null) returns false.
     */
    private boolean isCanDoTask(List<InstallInfo> installInfos) {
        for (InstallInfo installInfo : installInfos) {
            if (DeviceUtils.getImei().equalsIgnoreCase(installInfo.getImei())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * textId is shown as literal text. The colour follows the drawable: the active button drawable
     * gets title_bartint, and any other drawable gets the grey colour.
     */
    private void setPhaseButtonAttribute(TextView textView, ProgressBar progressBar, 
            String textId, boolean isClickable, int progress, int drawableId) {
    	textView.setClickable(isClickable);
    	textView.setText(textId);
    	progressBar.setProgress(progress);
    	if (drawableId == R.drawable.icon_game_task_button) {
    		textView.setTextColor(getResources().getColor(R.color.title_bartint));
    	} else {
    		textView.setTextColor(getResources().getColor(R.color.nine));
    	}
    	textView.setBackgroundResource(drawableId);
    }
    
    public OnDownloadCallback getCallback(final Context context) {
        // Each event maps to setCallbackAttribute, where a negative drawable hides the icon, 0
        // keeps it, and -1 text or progress leaves that part unchanged.
        return new OnDownloadCallback() {
            @Override
            public void onStartTask(String url) {
                // Start and resume show the downloading icon and text and keep the current
                // progress.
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
            public void onCancelTask(String url) {
                // A cancel redraws the button from stored state instead of from the event.
                showDownButton();
            }
            @Override
            public void onAddTask(String url, int resultCode) {
                 switch (resultCode) {
                 case DownloadManager.ADD_TASK_SUCCESS:
                     // On success the bar starts from the progress stored for this URL, so a
                     // resumed file does not jump back to 0.
                     int progress = mDBHelper.getProgress(url);
                     setCallbackAttribute(R.drawable.activity_appinfo_download_ing, R.string.app_status_downloading, progress);
                     break;
                 case DownloadManager.ADD_TASK_FAILED:
                     setCallbackAttribute(R.drawable.activity_appinfo_download_pause, R.string.netchange_downing, 100);
                     break;
                 case DownloadManager.ADD_TASK_WAIT:
                     // Drawable 0 keeps the current icon while the text switches to waiting.
                     setCallbackAttribute(0, R.string.activity_taskcenter_progress_button_wait, 100);
                     break;
                 }
            }
            @Override
            public void onDownloadProgress(String url, int progress) {
                // Views update only while the bar is on screen, but mProgress is always stored so
                // that showDownButton can reuse it.
                if (mDownloadProgressBar.isShown()) {
                     setCallbackAttribute(0, -1, progress);
                }
                mProgress = progress;
            }
            @Override
            public void onDownloadFinish(String link) {
                // -1 hides the status icon, and the bar fills to 100.
                setCallbackAttribute(-1, R.string.activity_taskcenter_progress_button_ok, 100);
            }
            @Override
            public void onDownloadError(String url) {
                setCallbackAttribute(R.drawable.activity_appinfo_download_pause, R.string.netchange_downing, -1);

            }
        };
    }
    
    /**
     * Precedence is an installed package first (launch label), then a file known in
     * Utils.appFileMap for the package (finished label), then the stored download status.
     */
    public void showDownButton() {
        //初始化动作
        int status = mDBHelper.getStatus(mCurrentTask.getLink());
        int progress = mDBHelper.getProgress(mCurrentTask.getLink());
        Down down = Utils.appFileMap.get(mCurrentTask.getApkPackage());
        if (Utils.checkPackage(this, mCurrentTask.getApkPackage())) {// 已安装显示
            setDownButtonAttribute(DownloadManager.STATUS_FINISHED, 100, 
            		getText(R.string.activity_taskcenter_progress_button_start));
        } else if (down != null) {
            setDownButtonAttribute(DownloadManager.STATUS_FINISHED, 100, 
            		getText(R.string.activity_taskcenter_progress_button_ok));
        } else {
            switch (status) {
            case DownloadManager.STATUS_NO:
                // With a size of 0 or less, nothing is set and the button keeps its previous
                // state.
                if (mCurrentTask.getApkSize() > 0) {
                    setDownButtonAttribute(status, 100, getApkSizeToString(mCurrentTask.getApkSize()));
                }
                break;
            case DownloadManager.STATUS_INIT:
            	setDownButtonAttribute(status, progress, getText(R.string.app_status_downloading));
                break;
            case DownloadManager.STATUS_WAIT:// 等待
            	setDownButtonAttribute(status, 100, getText(R.string.activity_taskcenter_progress_button_wait));
                break;
            case DownloadManager.STATUS_DOWNLOADING:
            	// A nonzero in-memory progress from the last callback replaces the stored value; 0
            	// falls back to the stored one.
            	if(mProgress != 0){
            		progress = mProgress;
            	}
            	setDownButtonAttribute(status, progress, getText(R.string.app_status_downloading));
                break;
            case DownloadManager.STATUS_PAUSED:
            	if(mProgress != 0){
            		progress = mProgress;
            	}
            	setDownButtonAttribute(status, progress, getText(R.string.netchange_downing));
                break;
            case DownloadManager.STATUS_FAILED:
            	setDownButtonAttribute(status, progress, getText(R.string.netchange_downing));
                break;
            case DownloadManager.STATUS_FINISHED:// 完成 下载完毕
            	setDownButtonAttribute(status, 100, getText(R.string.activity_taskcenter_progress_button_ok));
                break;
            }
        }
    }
    
    /**
     * Picks the status icon by status. A status not listed leaves the icon as it is, but the
     * progress and text are still set.
     */
    private void setDownButtonAttribute(int status, int progress, CharSequence text) {
    	switch (status) {
		case DownloadManager.STATUS_NO:
		case DownloadManager.STATUS_FINISHED:
		case DownloadManager.STATUS_WAIT:// 等待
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
     * Formats a byte count with one decimal into a download label, choosing between two format
     * strings by a NetCheck flag. Under 1024 bytes gives "小于1K". Below 1000 K gives K; 1,000,000
     * gives "976.6K". Otherwise below 1000 M gives M; 1,500,000 gives "1.4M", and 1,048,000
     * (1023.4 K) gives "1.0M". Larger sizes give G. The decimal separator follows the default
     * locale.
     */
    private String getApkSizeToString(int apkSize) {
        String apkSizeText = "未知大小";
        double K = apkSize / (float) 1024;
        double M = apkSize / (float) 1024 / (float) 1024;
        double G = apkSize / (float) 1024 / (float) 1024 / (float) 1024;
        if (apkSize < 1024) {
        	if(NetCheck.getInstance().isCynoto()) {
        		apkSizeText = getResources().getString(R.string.appinfo_free_download_text, "小于1K");
        	}else {
        		apkSizeText = getResources().getString(R.string.appinfo_download_text, "小于1K");
        	}
        } else if (K >= 1 && K < 1000) {
        	if(NetCheck.getInstance().isCynoto()) {
        		apkSizeText = getResources().getString(R.string.appinfo_free_download_text,
                        String.format("%.1f", K) + "K");
        	}else {
        		apkSizeText = getResources().getString(R.string.appinfo_download_text, String.format("%.1f", K) + "K");
        	}
        } else if (K >= 1000 && M < 1000) {
        	if(NetCheck.getInstance().isCynoto()) {
        		apkSizeText = getResources().getString(R.string.appinfo_free_download_text,
                        String.format("%.1f", M) + "M");
        	}else {
        		apkSizeText = getResources().getString(R.string.appinfo_download_text, String.format("%.1f", M) + "M");
        	}
        } else if (M >= 1000) {
            if(NetCheck.getInstance().isCynoto()) {
                apkSizeText = getResources().getString(R.string.appinfo_free_download_text,
                        String.format("%.1f", G) + "G");
            }else {
                apkSizeText = getResources().getString(R.string.appinfo_download_text, String.format("%.1f", G) + "G");
            }
        }
        return apkSizeText;
    }
    
    /**
     * Shared by the download callbacks. A positive drawable shows that icon, a negative one hides
     * the icon, and 0 leaves it as is. A positive text id replaces the text. A progress of 0 or
     * more sets the bar. Resource ids are positive, so -1 and 0 work as "no change" markers.
     */
    private void setCallbackAttribute(int statusDrawable, int downText, int progress) {
        if(statusDrawable > 0){
            mDownloadStatusImg.setVisibility(View.VISIBLE);
            mDownloadStatusImg.setImageResource(statusDrawable);
        } else if(statusDrawable < 0) {
            mDownloadStatusImg.setVisibility(View.GONE);
        }

        if(downText > 0) {
            mDownloadText.setText(downText);
        }
        
        if(progress >= 0) {
            mDownloadProgressBar.setProgress(progress);
        }
    }
    
    /**
     * Offers a choice between a days reward and a points reward. With days 0 the title explains
     * that only points can be taken, and the day option and its divider are hidden. The points
     * text is set only when hiPoint is positive, but that option stays clickable. Touching outside
     * does not close the dialog; cancel or a reply to either option does.
     */
    private void createGetRewardDialog(final int days, final int hiPoint, final int position, final TextView taskStepButton, final ProgressBar taskStepProgress) {
    		DialogADView.Builder dialogBuild = new DialogADView.Builder(Global.getBaseActivity());
    		if(days > 0) {
    		    dialogBuild.setTitle(R.string.appinfo_task_choice_getreward_text);
    		}else {
    		    dialogBuild.setTitle("您当前积分小于0，无法直接领取时间，请领取积分。");
    		}
    		LinearLayout layout = (LinearLayout) View.inflate(GameDetailsActivity.this, R.layout.appinfoactivity_getreward_dialog, null);
    		 TextView cancel =(TextView) layout.findViewById(R.id.cancel);
            final TextView dayContent = (TextView) layout.findViewById(R.id.appinfo_getreward_day);
            final TextView pointContent = (TextView) layout.findViewById(R.id.appinfo_getreward_hi_point);
            final View dayContentLine = layout.findViewById(R.id.appinfo_getreward_day_line);
    		if(days > 0) {
    		    dayContent.setText(days+"天上网时间");
    		}else {
    		    dayContent.setVisibility(View.GONE);
    		    dayContentLine.setVisibility(View.GONE);
    		}
    		if(hiPoint > 0) {
    		    pointContent.setText(hiPoint+"Hi点");
    		}
    		dialogBuild.setContentView(layout);
    		final DialogADView dialog = dialogBuild.create();
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.show();
    		cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
    		
    		dayContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The day option reports step position + 1 with the number of days; the point
                    // option sends the same fields without "days".
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", mCurrentTask.getId());
                    params.put("step", position + 1);
                    params.put("days", days);
                    ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REPORT_TASK_PRORESS, params, new UICallback<String>() {
                        @Override
                        public void call(CallResult<String> result) {
                            if(result.isSuccess()) {
                                setPhaseButtonAttribute(taskStepButton, taskStepProgress, 
                                        "已领取", false, 100, R.drawable.icon_game_task_button_gray);
                            } else {
                                Toast.makeText(GameDetailsActivity.this, "领取失败！", Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed after the reply whether the claim succeeded or not; a
                            // failure also shows a toast.
                            dialog.dismiss();
                        }
                    });
                }
            });
    		pointContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", mCurrentTask.getId());
                    params.put("step", position + 1);
                    ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REPORT_TASK_PRORESS, params, new UICallback<String>() {
                        @Override
                        public void call(CallResult<String> result) {
                            if(result.isSuccess()) {
                                setPhaseButtonAttribute(taskStepButton, taskStepProgress, 
                                        "已领取", false, 100, R.drawable.icon_game_task_button_gray);
                            } else {
                                Toast.makeText(GameDetailsActivity.this, "领取失败！", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });
    	}
    
    /**
     * Skipped while the activity is finishing. Exit closes the page, and retry calls again
     * whichever fetch matches type.
     */
    public void showfailDialog(){
        if (!isFinishing()) {
            new DialogADView.Builder(this).setTitle(getResources().getString(R.string.tips))
                    .setMessage("加载失败！")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GameDetailsActivity.this.finish();
                        }
                    }).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(FOR_GAME.equals(type)){
                                getGameData();
                            }else{
                                getGameTaskData();
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
