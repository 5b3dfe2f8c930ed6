/*
 * Keeps one overlay window on top of other apps that shows, by priority, an app task's progress, a
 * new-message notice or the network state, as an icon plus an expandable summary text. Callers
 * poll detectIfNeedToUpdateUI or refreshFloatView, which refresh NetCheck, pick the mode and post
 * the public MSG_* codes to the Handler given to the constructor; the public do* methods then
 * change the views. The status fields record what was last drawn, so a poll posts a redraw only
 * when the state moves. A finished task runs a timed chain: doUpdateTaskTimingInfo posts
 * MSG_SHOW_NOTE_FOR_DRAWING_REWARD, doShowNoteForDrawingReward posts
 * MSG_HIDE_NOTE_FOR_DRAWING_REWARD, and doHideNoteForDrawingReward ends task mode.
 */
package io.cynoto.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.Task;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.persistence.AppTaskCategory;
import io.cynoto.constants.persistence.AppTaskStatus;
import io.cynoto.constants.persistence.ReportAction;
import io.cynoto.constants.persistence.ReportStatus;
import io.cynoto.persistence.dao.AppTaskDAO;
import io.cynoto.persistence.dao.AppTaskTimingInfoDAO;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.TaskReportDAO;
import io.cynoto.persistence.model.AppTask;
import io.cynoto.persistence.model.TaskReport;
import io.cynoto.task.TaskReportManager;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.message.MessageCenterActivity;
import io.cynoto.ui.activity.netconnector.WlanLayout;
import io.cynoto.utils.DateUtils;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;

import java.util.HashMap;
import java.util.List;

public class FloatViewService {
	
	public static final String TAG = "FloatViewService";
	
	/**
	 * Which content the overlay shows; the two click listeners branch on it to decide what a tap
	 * does.
	 */
	private static enum FloatViewType {
		FLOAT_VIEW_WIFI_SHOW,				// 显示wifi状态
		FLOAT_VIEW_MESSAGE_SHOW,			// 显示消息
		FLOAT_VIEW_TASK_TIMING_INFO_SHOW	// 显示Task进展状态UI
	}
	
	/**
	 * Milliseconds; used as the delay before the summary is auto-hidden, as the minimum age a
	 * shown summary must reach before that hide applies, and as the gap between the finished view
	 * and the reward note.
	 */
	private static final int TIME_DELAYED_TO_NEXT_STEP = 1500;	// 1.5秒显示和现实时间间隔
	
	/**
	 * Posted with the task id in arg1 and the phase in arg2; the hide code carries no arguments.
	 */
	public static final int MSG_SHOW_NOTE_FOR_DRAWING_REWARD = 519; // 显示领取奖励的时候
	public static final int MSG_HIDE_NOTE_FOR_DRAWING_REWARD = 520;	// 隐藏领取奖励的时候
	/**
	 * Last network state drawn; INIT matches no real state, so the next checkNetWorkStatusChanged
	 * always reports a change and forces a redraw.
	 */
	private static final int NETWORK_STATUS_INIT = 0x300;
	private static final int NET_WORK_STATUS_OFF_LINE = 0x301;
	private static final int NET_WORK_STATUS_MOBLIE_ON_LINE = 0x302;
	private static final int NET_WORK_STATUS_CYNOTO_ON_LINE = 0x303;
	private static final int NET_WORK_STATUS_NON_CYNOTO_ON_LINE = 0x304;
	private static final int NET_WORK_STATUS_VALID_CYNOTO = 0x305;
	
	/**
	 * Last message state drawn, kept the same way as the network codes; INIT forces the next check
	 * to report a change.
	 */
	private static final int MESSAGE_STATUS_INIT = 0x400;
	private static final int MESSAGE_STATUS_NON_NEW_MESSAGE = 0x401;
	private static final int MESSAGE_STATUS_NEW_MESSAGE_OFF_LINE = 0x402;
	private static final int MESSAGE_STATUS_NEW_MESSAGE_WIFI_ON_LINE = 0x403;
	private static final int MESSAGE_STATUS_NEW_MESSAGE_MOBILE_ON_LINE = 0x404;
	
	/**
	 * Task view state: RUNNING makes icon taps do nothing, and FINISHED or SHOW_DRAWING_REWARD
	 * make later progress reports with positive times return without redrawing.
	 */
	private static final int TASK_STATUS_INIT = 0x500;
	private static final int TASK_STATUS_RUNNING = 0x501;
	private static final int TASK_STATUS_FINISHED = 0x502;
	private static final int TASK_STATUS_SHOW_DRAWING_REWARD = 0x503;
	private static final int TASK_STATUS_HIDE_DRAWING_REWARD = 0x504;
	
	/**
	 * Written only by detectIfNeedToUpdateUI and updateFloatViewLayout, read by the click
	 * listeners.
	 */
	private FloatViewType mCurrentState = FloatViewType.FLOAT_VIEW_WIFI_SHOW;
	private WindowManager.LayoutParams mWMParams;
	private WindowManager mWindowManager;
	private FrameLayout mFloatLayout;
	private FloatViewOnTouchListener mFloatViewOnTouchListener;
	private final Handler mUIHandler;
	private final Context mContext;
	private ScaleAnimation mShowSummaryAnimation;
	
	private volatile boolean mIsFloatViewSetHiden = false;	// 是否被设置为隐藏状态？
	private volatile boolean mIsAppTaskRunning = false;	// 是否有任务在执行？
	private volatile boolean mHasNewMessages = false;
	/**
	 * Identify which task phase the progress belongs to; a report for a different id or phase
	 * resets mTaskStatus to INIT.
	 */
	private volatile int mCurrentActiveTaskId = 0;
	private volatile int mCurrentActiveTaskPhase = 0;
	/**
	 * Time the summary was last expanded; the delayed hide in requestShowAndHideSummary compares
	 * against it.
	 */
	private volatile long mLastShowTime = 0;
	private int mNetWorkStatus = NETWORK_STATUS_INIT;
	private int mMessageStatus = MESSAGE_STATUS_INIT;
	private int mTaskStatus = TASK_STATUS_INIT;
	/**
	 * May hold the shortened form made by doUpdateNetUI instead of the real SSID.
	 */
	private String mWifiSsid;	// 当前连接的wifi ssid
	
	/**
	 * Codes posted to mUIHandler; show, hide and the refresh codes each pair with a do* method or
	 * with refreshFloatView here.
	 */
	public static final int MSG_HIDE_FLOAT_VIEW = 0x200;
	public static final int MSG_SHOW_FLOAT_VIEW = 0x201;
	public static final int MSG_REFRESH_FLOAT_VIEW_ALL = 0x202;		// 刷新全部UI
	public static final int MSG_REFRESH_FLOAT_VIEW_NET_UI = 0x203;	// 更新网络相关的UI
	public static final int MSG_REFRESH_FLOAT_VIEW_MSG_UI = 0x204;	// 更新消息相关的UI
	public static final int MSG_REFRESH_FLOAT_VIEW_TASK_TIMING_INFO_UI = 0x205;	// 更新任务情况
	public static final int MSG_RECOVER_TO_ORIGIN_SIZE = 0x206;		// 任务显示完成动画以后再恢复原来样子
	public static final int MSG_UPDATE_NEW_MSG_COUNT = 0x209;	// 消息中心传递消息过来，如果消息总数为0，设置这个标志
	
	/**
	 * Builds the view and adds it to the window at once, so the Context must be allowed to add
	 * overlay windows, which for TYPE_PHONE needs the system alert window permission.
	 */
	public FloatViewService(Handler uiHandler,
			Context context) {
		this.mUIHandler = uiHandler;
		this.mContext = context;
		initializeUI();
	}
	
	/**
	 * Polling entry point: a visible overlay gets its mode chosen and, if the status changed, a
	 * redraw posted, plus a delayed summary collapse; a hidden one only gets a show request, so
	 * its content is chosen on the next poll.
	 */
	public void detectIfNeedToUpdateUI() {
		// 首先检查网络状态，刷新相应的网络状态
		NetCheck netCheck = NetCheck.getInstance();
		// Must run first, since every branch below reads the state that this call refreshes.
		netCheck.checkState(mContext);
		
		String topMostApkName = getTopMostRunningApk();
		// startsWith also matches process names like "package:remote", so the app's own processes
		// hide the overlay.
		if(mContext != null && topMostApkName != null && topMostApkName.startsWith(mContext.getPackageName())) {
			// hiwifi本身的应用，不显示浮层
			requestHideFloatView();
		} else {
			if(mFloatLayout.getVisibility() != View.VISIBLE) {
				requestShowFloatView();
			} else {
				
				// Priority is task progress, then new messages, then network state. The task view
				// also needs an admitted or cynoto network.
				if(mIsAppTaskRunning && (NetCheck.getInstance().isAdmitNet() || NetCheck.getInstance().isCynoto())) {
					mCurrentState = FloatViewType.FLOAT_VIEW_TASK_TIMING_INFO_SHOW;
					
					// Resetting the other modes' statuses to INIT makes a later switch back
					// redraw; for example, wifi then message then wifi finds mNetWorkStatus at
					// INIT, so the check returns true and the wifi UI is repainted.
					mNetWorkStatus = NETWORK_STATUS_INIT;
					mMessageStatus = MESSAGE_STATUS_INIT;
					
				} else if(mHasNewMessages) {
					mCurrentState = FloatViewType.FLOAT_VIEW_MESSAGE_SHOW;
					if(checkMessageStatusChanged(netCheck)) {
						requestUpdateMessageUI();
					}
					
					mNetWorkStatus = NETWORK_STATUS_INIT;
				} else {
					mCurrentState = FloatViewType.FLOAT_VIEW_WIFI_SHOW;
					if(checkNetWorkStatusChanged(netCheck)) {
						requestUpdateWifiUI();
					}
					
					mMessageStatus = MESSAGE_STATUS_INIT;
				}
				
				// Queues a collapse of the summary after 1.5 s, which is skipped if the summary
				// was expanded again in the meantime.
				requestShowAndHideSummary(false);
			}
		}
	}
	
	/**
	 * 刷新浮动层UI
	 */
	public void refreshFloatView() {
		// Unlike detectIfNeedToUpdateUI, this leaves the layout GONE; it becomes visible again
		// only through doShowFloatView or the next poll that finds it hidden.
		String topMostApkName = getTopMostRunningApk();
		if(mContext != null && topMostApkName != null && topMostApkName.startsWith(mContext.getPackageName())) {
			// hiwifi本身的应用，不显示浮层
			requestHideFloatView();
		} else if(mFloatLayout != null){
			//清空之前显示的浮动层
			mFloatLayout.setVisibility(View.GONE);
			updateFloatViewLayout();
		}
	}
	
	/**
	 * 更新是否有新消息标志
	 * @param updateNewsMessageCountFlag
	 */
	public void updateNewMessageCount(boolean updateNewsMessageCountFlag) {
		// Plain overwrite; requestUpdateMessageCount, by contrast, can only clear the flag.
		mHasNewMessages = updateNewsMessageCountFlag;
	}
	
	/**
	 * 隐藏浮动层
	 */
	public void doHideFloatView() {
		mFloatLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 请求显示浮动层，如果当前最顶层app时当前软件，屏蔽给浮动层
	 */
	public void doShowFloatView() {
		String topMostApkName = getTopMostRunningApk();
		// Shows the overlay also when the top app is unknown (null), treating it as a foreign app.
		if(mContext == null || topMostApkName == null || !topMostApkName.startsWith(mContext.getPackageName())) {
			mFloatLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置当前连接的Wifi状态
	 * @param isCynoToAdmited
	 */
	public void setCynoToAdmited(boolean isCynoToAdmited) {
		NetCheck.getInstance().setAdmitNet(isCynoToAdmited);
	}
	
	/**
	 * 显示和隐藏浮动层
	 * @param hide: 是否请求隐藏浮动数据
	 */
	public void requestHideShowFloatView(boolean hide) {
		// Saves the opposite of hide under SHOW_FLOATVIEW, so true in preferences means "show".
		SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.SHOW_FLOATVIEW.getValue(),!hide);
		mIsFloatViewSetHiden = hide;
		if(mIsFloatViewSetHiden) {
			requestHideFloatView();
		} else {
			requestShowFloatView();
		}
	}
	
	/**
	 * 是否被用户设置为不显示？
	 */
	public boolean isFloatViewSetToHiden() {
		return mIsFloatViewSetHiden;
	}
	
	/**
	 * 请求UI组件全部刷新
	 */
	public void requestRefreshAll() {
		// The request* methods only post a code with a null obj; the views change later, when the
		// handler's owner runs the matching do* method on its thread.
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_REFRESH_FLOAT_VIEW_ALL, null));
	}
	
	/**
	 * 请求显示Wifi浮动层
	 */
	public void requestShowFloatView() {
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_SHOW_FLOAT_VIEW, null));
	}
	
	/**
	 * 请求隐藏Wifi浮动层
	 */
	public void requestHideFloatView() {
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_HIDE_FLOAT_VIEW, null));
	}
	
	/**
	 * 请求前台立即更新消息个数
	 * @param count
	 */
	public void requestUpdateMessageCount(int count) {
		// Only a count of zero clears the flag; a positive count leaves it as it was.
		if(count == 0) {
			mHasNewMessages = false;
		}
	}
	
	/**
	 * 请求更新浮动层WifiUI
	 */
	private void requestUpdateWifiUI() {
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_REFRESH_FLOAT_VIEW_NET_UI, null));
	}
	
	/**
	 * 请求更新浮动层消息UI
	 */
	private void requestUpdateMessageUI() {
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_REFRESH_FLOAT_VIEW_MSG_UI, null));
	}
	
	private void requestUpdateTaskTimingInfoUI() {
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_REFRESH_FLOAT_VIEW_TASK_TIMING_INFO_UI, null));
	}
	
	/**
	 * 初始化浮动层
	 */
	private void initFloatView() {
		// One listener instance serves both the icon and the summary, so they share a single drag
		// state.
		mFloatViewOnTouchListener = new FloatViewOnTouchListener(); 
		// Inflated with no parent; initializeUI later gives it to the WindowManager.
		mFloatLayout = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.layout_float_view, null);
		// The overlay starts GONE; it is shown only through MSG_SHOW_FLOAT_VIEW and
		// doShowFloatView.
		boolean showFloatView = SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.SHOW_FLOATVIEW.getValue(),true);
		if(showFloatView) {
			mFloatLayout.setVisibility(View.GONE);
		}else {
			mFloatLayout.setVisibility(View.GONE);
		}
		// The touch listener returns false for taps, which is what lets the click listeners below
		// still receive them.
		mFloatLayout.findViewById(R.id.float_view_status_icon).setOnTouchListener(mFloatViewOnTouchListener);
		mFloatLayout.findViewById(R.id.float_view_status_summary).setOnTouchListener(mFloatViewOnTouchListener);
		
		// Icon tap toggles the summary, except while a task is running, when it is ignored.
		mFloatLayout.findViewById(R.id.float_view_status_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView summaryView = (TextView) mFloatLayout.findViewById(R.id.float_view_status_summary);
				if(mCurrentState == FloatViewType.FLOAT_VIEW_TASK_TIMING_INFO_SHOW) {
					switch (mTaskStatus) {
					case TASK_STATUS_RUNNING:
						return;

					default:
						break;
					}
				}
				
				if(summaryView.getVisibility() == View.VISIBLE) {
					summaryView.setVisibility(View.GONE);
					mFloatLayout.findViewById(R.id.float_right_icon).setVisibility(View.VISIBLE);
				} else {
					// Expanding from a tap does not schedule a collapse; the next poll schedules
					// one.
					requestShowAndHideSummary(true);
				}
				
			}
		});
		
		// Summary tap opens the screen that fits the current mode and then collapses the summary.
		mFloatLayout.findViewById(R.id.float_view_status_summary).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent activityIntent = new Intent();
				// Required when starting an activity from a Context that is not an Activity.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(mCurrentState == FloatViewType.FLOAT_VIEW_WIFI_SHOW) {
					activityIntent.setClass(mContext, HomeActivity.class);
				} else if(mCurrentState == FloatViewType.FLOAT_VIEW_MESSAGE_SHOW) {
					activityIntent.setClass(mContext, MessageCenterActivity.class);
				} else if(mCurrentState == FloatViewType.FLOAT_VIEW_TASK_TIMING_INFO_SHOW) {
					// The task detail screen opens only once the task is finished or in the reward
					// phase; before that the tap opens nothing. It receives the task id as "id".
					switch (mTaskStatus) {
					case TASK_STATUS_FINISHED:
					case TASK_STATUS_SHOW_DRAWING_REWARD:
					case TASK_STATUS_HIDE_DRAWING_REWARD:
						activityIntent.setClass(mContext, AppInfoActivity.class);
						activityIntent.putExtra("id", "" + mCurrentActiveTaskId);
						break;

					default:
						return;
					}
				}
				mContext.startActivity(activityIntent);
				// Collapse only after a launch; the task cases that return above leave the summary
				// as it was.
				mFloatLayout.findViewById(R.id.float_view_status_summary).setVisibility(View.GONE);
				mFloatLayout.findViewById(R.id.float_right_icon).setVisibility(View.VISIBLE);
			}
		});
		
		
		mFloatLayout.findViewById(R.id.float_view_status_summary).setVisibility(View.GONE);
		mFloatLayout.findViewById(R.id.float_right_icon).setVisibility(View.VISIBLE);
		
		// Scales X from 5% to full width with Y unchanged over 200 ms; with the default pivot at
		// 0,0 the text grows out from its left edge.
		mShowSummaryAnimation = new ScaleAnimation(0.05f, 1.0f, 1.0f, 1.0f);
		mShowSummaryAnimation.setDuration(200);
		
		
	}
	
	/**
	 * 初始化UI
	 */
	private void initializeUI() {
		// Must run before addView below, which needs mFloatLayout.
		initFloatView();
		
		//设置悬浮窗口的参数
		mWMParams = new WindowManager.LayoutParams();
		// TYPE_PHONE puts the window above other apps; FLAG_NOT_FOCUSABLE lets key input go to the
		// app underneath.
		mWMParams.type = LayoutParams.TYPE_PHONE;
	    mWMParams.format = PixelFormat.RGBA_8888;
	    mWMParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;  
	      
	    // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which the
	    // drag listener overwrites.
	    mWMParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶  
	      
	    mWMParams.x = 0;
	    mWMParams.y = 0;
  
	    //设置窗口的大小
	    mWMParams.width = LayoutParams.WRAP_CONTENT;
	    mWMParams.height = LayoutParams.WRAP_CONTENT;
		
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mFloatLayout, mWMParams);  //创建显示
		
	}
	
	/**
	 * 获取当前在屏幕最顶部显示的APK
	 * @return APK名
	 */
	private String getTopMostRunningApk(){
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if(am==null)
			return null;
		// Above KITKAT_WATCH the name of the process in the foreground is used (from Android 5.1 the
		// list holds only this app's own processes), and the name may carry a ":suffix". Older
		// releases read the top activity's package. null means unknown, and callers then treat the
		// top app as a foreign one.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			// Takes the first process marked IMPORTANCE_FOREGROUND; if none is, the method falls
			// through to null.
			List<ActivityManager.RunningAppProcessInfo>  runningApps = ServiceGlobal.getActivityManger().getRunningAppProcesses();
			if(null != runningApps && runningApps.size() > 0) {
				for (ActivityManager.RunningAppProcessInfo app : runningApps) {
					if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return app.processName;
					}
				}
			}
		}else {
			// Asks for at most one task, the top one; get(0) expects the list to be non-empty.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);  
			ComponentName cn = taskInfo.get(0).topActivity;
			if(cn != null){
				return cn.getPackageName();
			}
		}
		return null;
	}
	
	/**
	 * 检查网络状态是否被改变
	 */
	private boolean checkNetWorkStatusChanged(NetCheck netCheck) {
		// Maps the NetCheck state to one status code and returns true only when the code differs
		// from the last one, so repeated polls in the same state return false and post nothing.
		// For example, two WIFI_NET polls on an admitted cynoto network give true, then false.
		switch (netCheck.getState()) {
		case WIFI_NET:
			// Also restores the full SSID after doUpdateNetUI shortened it, since the shortened
			// form no longer equals getSsid().
			if(mWifiSsid == null || !netCheck.getSsid().equals(mWifiSsid)) {
				mWifiSsid = netCheck.getSsid();
			}
			
			// Admitted networks are checked before non-admitted ones; a branch whose code is
			// already stored fails its last test and the chain moves on, ending in false.
			if(NetCheck.getInstance().isAdmitNet() && NetCheck.getInstance().isCynoto() && mNetWorkStatus != NET_WORK_STATUS_CYNOTO_ON_LINE) {
				mNetWorkStatus = NET_WORK_STATUS_CYNOTO_ON_LINE;
				return true;
			} else if(NetCheck.getInstance().isAdmitNet() && !NetCheck.getInstance().isCynoto() && mNetWorkStatus != NET_WORK_STATUS_NON_CYNOTO_ON_LINE) {
				mNetWorkStatus = NET_WORK_STATUS_NON_CYNOTO_ON_LINE;
				return true;
			} else if(!NetCheck.getInstance().isAdmitNet() && WifiControler.getInstance().hasFreeWifi() && mNetWorkStatus != NET_WORK_STATUS_VALID_CYNOTO){
				// 已经扫描到免费的Wifi
				mNetWorkStatus = NET_WORK_STATUS_VALID_CYNOTO;
				return true;
			} else if(!NetCheck.getInstance().isAdmitNet() && !WifiControler.getInstance().hasFreeWifi() && mNetWorkStatus != NET_WORK_STATUS_OFF_LINE) {
				// 特殊WIFI，不可用
				mNetWorkStatus = NET_WORK_STATUS_OFF_LINE;
				return true;
			}
			return false;
		case NO_NET:
			if(mNetWorkStatus != NET_WORK_STATUS_OFF_LINE) {
				mNetWorkStatus = NET_WORK_STATUS_OFF_LINE;
				return true;
			}
			return false;
		case MOBILE_NET:
			// MOBILE_NET also needs NetWorkUtil to confirm a mobile connection; otherwise the
			// stored status is kept and false is returned.
			if(NetWorkUtil.isConnectedByMobile() &&  mNetWorkStatus != NET_WORK_STATUS_MOBLIE_ON_LINE) {
				mNetWorkStatus = NET_WORK_STATUS_MOBLIE_ON_LINE;
				return true;
			}
			return false;
		}
		// Reached only for NetCheck states not listed above.
		return false;
	}
	
	/**
	 * 浮动层消息状态是否改变
	 */
	private boolean checkMessageStatusChanged(NetCheck netCheck) {
		// Same change test as the network check, but the state combines "any new messages" with
		// the connection type; without new messages every network state collapses to
		// NON_NEW_MESSAGE.
		if(!mHasNewMessages) {
			if(mMessageStatus != MESSAGE_STATUS_NON_NEW_MESSAGE) {
				mMessageStatus = MESSAGE_STATUS_NON_NEW_MESSAGE;
				return true;
			}
			return false;
		} else {
			switch (netCheck.getState()) {
			case WIFI_NET:
				// On Wi-Fi only admission matters: admitted counts as online, anything else as
				// offline.
				if(netCheck.isAdmitNet() && mMessageStatus != MESSAGE_STATUS_NEW_MESSAGE_WIFI_ON_LINE) {
					mMessageStatus = MESSAGE_STATUS_NEW_MESSAGE_WIFI_ON_LINE;
					return true;
				} else if(!netCheck.isAdmitNet() && mMessageStatus != MESSAGE_STATUS_NEW_MESSAGE_OFF_LINE) {
					mMessageStatus = MESSAGE_STATUS_NEW_MESSAGE_OFF_LINE;
					return true;
				}
				return false;
			case NO_NET:
				if(mMessageStatus != MESSAGE_STATUS_NEW_MESSAGE_OFF_LINE) {
					mMessageStatus = MESSAGE_STATUS_NEW_MESSAGE_OFF_LINE;
					return true;
				}
				return false;
			case MOBILE_NET:
				if(mMessageStatus != MESSAGE_STATUS_NEW_MESSAGE_MOBILE_ON_LINE) {
					mMessageStatus = MESSAGE_STATUS_NEW_MESSAGE_MOBILE_ON_LINE;
					return true;
				}
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * true expands the summary now with the animation and stamps the time; false posts a collapse
	 * that runs after 1.5 s.
	 */
	private void requestShowAndHideSummary(boolean showHold) {
		if(showHold) {
			mFloatLayout.findViewById(R.id.float_view_status_summary).setVisibility(View.VISIBLE);
			mFloatLayout.findViewById(R.id.float_right_icon).setVisibility(View.GONE);
			mFloatLayout.findViewById(R.id.float_view_status_summary).startAnimation(mShowSummaryAnimation);
			mLastShowTime = System.currentTimeMillis();
		} else {
			mUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Collapses only if the last expansion is older than 1.5 s; for example,
					// expanded at 0 s and collapse posted at 1.0 s runs at 2.5 s and hides, but a
					// new expansion at 2.0 s makes it see 0.5 s and keep the text.
					if(System.currentTimeMillis() - mLastShowTime > TIME_DELAYED_TO_NEXT_STEP) {
						mFloatLayout.findViewById(R.id.float_right_icon).setVisibility(View.VISIBLE);
						TextView summaryView = (TextView) mFloatLayout.findViewById(R.id.float_view_status_summary);
						summaryView.setVisibility(View.GONE);
					}
				}
			}, TIME_DELAYED_TO_NEXT_STEP);
		}
	}
	
	/**
	 * 更新网络状态UI
	 */
	public void doUpdateNetUI() {
		// Touches views, so it must run on the UI thread; it draws from mNetWorkStatus as set by
		// the last check, and INIT matches no case and changes nothing.
		switch (mNetWorkStatus) {
		case NET_WORK_STATUS_OFF_LINE:
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_network_state_offline);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_network_offline);
			break;
		case NET_WORK_STATUS_MOBLIE_ON_LINE:
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_network_state_mobile_online);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_mobile_online);
			break;
		case NET_WORK_STATUS_CYNOTO_ON_LINE:
			// Names longer than 12 characters become the first 10 plus "...", so 15 characters
			// become 13. mWifiSsid is always set here, because CYNOTO_ON_LINE is only reached from
			// the WIFI_NET branch. The shortened value no longer equals getSsid(), so the next
			// WIFI_NET check reloads the full name.
			if(mWifiSsid.length() > 12) {
				mWifiSsid = mWifiSsid.substring(0, 10);
				mWifiSsid += "...";
			}
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(mWifiSsid);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_cynoto_online);
			break;
		case NET_WORK_STATUS_NON_CYNOTO_ON_LINE:
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_non_cynoto_online);
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_wifi_state_non_cynoto);
			break;
		case NET_WORK_STATUS_VALID_CYNOTO:
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.anim.float_view_hi_animation);
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(WlanLayout.HAVE_CYNOTO);
			// This state also expands the summary straight away, unlike the other network states.
			requestShowAndHideSummary(true);
			break;
		}
	}
	
	/**
	 * 更新消息状态UI
	 */
	public void doUpdateMessageUI() {
		// When the status is INIT or NON_NEW_MESSAGE no case matches, so the old text and icon
		// stay but the summary is still expanded below.
		switch (mMessageStatus) {
		case MESSAGE_STATUS_NEW_MESSAGE_MOBILE_ON_LINE:
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_msg_state_new);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_msg_non_cynoto);
			break;
		case MESSAGE_STATUS_NEW_MESSAGE_OFF_LINE:
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_msg_state_new);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_msg_new_offline);
			break;
		case MESSAGE_STATUS_NEW_MESSAGE_WIFI_ON_LINE:
			((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_msg_state_new);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_msg_new_online);
			break;
		}	
		requestShowAndHideSummary(true);
	}
	
	/**
	 * 刷新任务进展情况 
	 * @param totalTimeNeeded 需要做的总时间
	 * @param alreadyCompleteTime 已经完成了的时间
	 */
	public void doUpdateTaskTimingInfo(int totalTimeNeeded, int alreadyCompleteTime, int taskId, int taskPhase) {
		Log.e(TAG, "doUpdateTaskTimingInfo, totalTimeNeeded: " + totalTimeNeeded + "alreadyCompleteTime: " +alreadyCompleteTime);
		// A new task or phase restarts the state machine, so a finished or rewarded status of the
		// previous one cannot block its updates.
		if(mCurrentActiveTaskId != taskId || mCurrentActiveTaskPhase != taskPhase) {
			// 如果是新的taskId,到图片显示回到最初的状态
			mCurrentActiveTaskId = taskId;
			mCurrentActiveTaskPhase = taskPhase;
			mTaskStatus = TASK_STATUS_INIT;
		}
		
		Log.e(TAG, "doUpdateTaskTimingInfo, totalTimeNeeded: mTaskStatus: " + mTaskStatus);
		if(totalTimeNeeded > 0 && alreadyCompleteTime > 0) {
			mIsAppTaskRunning = true;
			if(mTaskStatus == TASK_STATUS_FINISHED || mTaskStatus == TASK_STATUS_SHOW_DRAWING_REWARD) {
				// 如果已经显示完成动画，或者显示领取奖励动画
				return;
			}
		} else if (totalTimeNeeded == 0 && alreadyCompleteTime == 0) {
			if(!(mTaskStatus == TASK_STATUS_RUNNING || mTaskStatus == TASK_STATUS_FINISHED || mTaskStatus == TASK_STATUS_SHOW_DRAWING_REWARD)) {
				mIsAppTaskRunning = false;
				return;
			}
		}
		
		/**
		 *  到了这里需要设置的状态：
			1. 如果是任务刚开始刷新，显示默认开始状态 
			2. 如果是任务进行中更新就显示对应状态
			3. 如果是任务显示完成动画，显示完成动画之后还原原始大小以及成为消息显示类型的Wifi显示
			4. 如果是显示开始领奖图标：
				显示完成动画
		 */
		
		if(totalTimeNeeded <= alreadyCompleteTime) {
			mTaskStatus = TASK_STATUS_FINISHED;
			// 这是显示完成的动画，显示完成的动画之后回到显示消息的状态 在状态中隐藏summary
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_app_task_finished);
			TextView summaryView = (TextView) mFloatLayout.findViewById(R.id.float_view_status_summary);
			summaryView.setText(R.string.float_layout_app_task_finished);
			summaryView.setVisibility(View.VISIBLE);
			mFloatLayout.findViewById(R.id.float_right_icon).setVisibility(View.GONE);
			summaryView.startAnimation(mShowSummaryAnimation);
			// Starts the reward chain: 1.5 s later the handler receives the task id as arg1 and
			// the phase as arg2.
			mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(MSG_SHOW_NOTE_FOR_DRAWING_REWARD, taskId, taskPhase), TIME_DELAYED_TO_NEXT_STEP);
		} else {
			mTaskStatus = TASK_STATUS_RUNNING;
			int targetProgressPicResource = checkWhereWeAre(totalTimeNeeded, alreadyCompleteTime);
			((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(targetProgressPicResource);
			Log.e(TAG, "doUpdateTaskTimingInfo, totalTimeNeeded: mTaskStatus: " + mTaskStatus);
		}
	}
	
	
	/**
	 * 读取图标与摘要的布局参数
	 */
	public void doRecoverToOriginSize() {
		ViewGroup.LayoutParams layoutParams = mFloatLayout.findViewById(R.id.float_view_status_icon).getLayoutParams();
		
		ViewGroup.LayoutParams summaryLayoutParams = mFloatLayout.findViewById(R.id.float_view_status_summary).getLayoutParams();
	}
	
	/**
	 * 显示领取奖励提示
	 * @param taskId
	 * @param phaseIndex
	 */
	public void doShowNoteForDrawingReward(final int taskId, final int phaseIndex) {
		// Setting SHOW_DRAWING_REWARD before the request makes progress reports that arrive during
		// the lookup return early.
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		// The lookup asks for this one task id.
		params.put("id_list", taskId);
		mTaskStatus = TASK_STATUS_SHOW_DRAWING_REWARD;
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_TASK_LIST, params, new UICallback<Task>() {
			@Override
			public void call(CallResult<Task> result) {
				if(result.isSuccess() && !result.getObjList().isEmpty()) {
					// Only the first returned task is used. If it cannot draw the reward for this
					// phase, nothing changes on screen.
					Task currentTask = result.getObjList().get(0);
					if(currentTask.canDrawReward(phaseIndex)) {
						((ImageView)mFloatLayout.findViewById(R.id.float_view_status_icon)).setImageResource(R.drawable.float_layout_reward_for_app_task);
						((TextView)mFloatLayout.findViewById(R.id.float_view_status_summary)).setText(R.string.float_layout_draw_reward_for_app_task);
					}
				}
				// The hide message follows in every case, so a failed lookup or a phase with no
				// reward also leaves the task view.
				mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(MSG_HIDE_NOTE_FOR_DRAWING_REWARD, null), TIME_DELAYED_TO_NEXT_STEP);
			}
		});
	}
	
	
	/**
	 * 不显示这个领取奖励的浮动层
	 */
	public void doHideNoteForDrawingReward() {
		// Clearing the flag sends the next poll back to the message or wifi view; the HIDE status
		// lets a later 0 and 0 report return without redrawing.
		mIsAppTaskRunning = false;
		mTaskStatus = TASK_STATUS_HIDE_DRAWING_REWARD;
	}
	
	
	/**
	 * Reports the summed runtime of the task's current phase, but only when the confirmed install
	 * task stored for fileName has the same task id; otherwise nothing is saved or queued.
	 */
	public void requestUploadAppTaskTimingInfoInBackground(int taskId, int phaseIndex, String fileName) {
		// 到这里需要上传 任务状态 到服务器，上传 本次运行时长 到服务器
		AppTaskDAO appTaskDAO = DaoLocator.getAppTaskDAO();
		AppTask installTask = appTaskDAO.getTask(AppTaskCategory.INSTALL, AppTaskStatus.CONFIRMED, fileName, 0L);
		AppTaskTimingInfoDAO appTaskTimingInfoDAO = DaoLocator.getAppTaskTimingInfoDAO();
		if(installTask != null && installTask.getTaskId() == taskId && installTask != null) {
			int totalRunTime = appTaskTimingInfoDAO.getSumRuntimeForCurrentPhaseOfTask(taskId);
			// 1.保存到本地数据库 
			TaskReport report = new TaskReport();
			report.setAction(ReportAction.ACTIVE);
			report.setCreateTime(DateUtils.formatCurrentDateTime());
			report.setOpTime(0L);
			report.setTaskId(taskId);
			report.setStatus(ReportStatus.NEW);
			report.setPackageName(fileName);
			// The sum is multiplied by 1000 to give milliseconds and stored as text, so 90 becomes
			// "90000".
			report.setData((totalRunTime * 1000) + "");	// 上传的时间为毫秒
			TaskReportDAO reportDAO = DaoLocator.getTaskReportDAO();
			// Saved locally before it is queued, so the report is in the database when the manager
			// gets it.
			reportDAO.save(report);
			
			// 2.提交到Task Manager进行调度
			TaskReportManager.getInstance().addTask(report);
		}
	}
	
	
	/**
	 * 检查图片显示的进度应该是多少％
	 * @param totalTimeNeeded
	 * @param alreadyCompleteTime
	 */
	private int checkWhereWeAre(int totalTimeNeeded, int alreadyCompleteTime) {
		// Integer tenths of completion, rounded down: 180 of 600 gives 1800 / 600 = 3, the 30%
		// image. The caller passes only totals larger than the completed time, so positive inputs
		// give 0 to 9.
		int progress = alreadyCompleteTime * 10 / totalTimeNeeded;
		int resource = 0;
		switch (progress) {
		case 0:
			resource = R.drawable.float_view_task_timing_progress_0;
			break;
		case 1:
			resource = R.drawable.float_view_task_timing_progress_10;
			break;
		case 2:
			resource = R.drawable.float_view_task_timing_progress_20;
			break;
		case 3:
			resource = R.drawable.float_view_task_timing_progress_30;
			break;
		case 4:
			resource = R.drawable.float_view_task_timing_progress_40;
			break;
		case 5:
			resource = R.drawable.float_view_task_timing_progress_50;
			break;
		case 6:
			resource = R.drawable.float_view_task_timing_progress_60;
			break;
		case 7:
			resource = R.drawable.float_view_task_timing_progress_70;
			break;
		case 8:
			resource = R.drawable.float_view_task_timing_progress_80;
			break;
		case 9:
			resource = R.drawable.float_view_task_timing_progress_90;
			break;
		case 10:
			resource = R.drawable.float_view_task_timing_progress_100;
			break;
		}
		return resource;
	}
	
	/**
	 * 更新浮层的样式
	 */
	private void updateFloatViewLayout() {		
		// Same mode choice as detectIfNeedToUpdateUI, but task mode needs no network check and
		// always posts a task redraw, and no status is reset to INIT and no collapse is scheduled.
		NetCheck netCheck = NetCheck.getInstance();
		netCheck.checkState(mContext);
		if(mIsAppTaskRunning) {
			mCurrentState = FloatViewType.FLOAT_VIEW_TASK_TIMING_INFO_SHOW;
			requestUpdateTaskTimingInfoUI();
		} else if(mHasNewMessages) {
			mCurrentState = FloatViewType.FLOAT_VIEW_MESSAGE_SHOW;
			if(checkMessageStatusChanged(netCheck)) {
				requestUpdateMessageUI();
			}
		} else {
			mCurrentState = FloatViewType.FLOAT_VIEW_WIFI_SHOW;
			if(checkNetWorkStatusChanged(netCheck)) {
				requestUpdateWifiUI();
			}
		}
	}
	
	/**
	 * 触摸浮层，拖动动作
	 *
	 */
	private class FloatViewOnTouchListener implements View.OnTouchListener {
		/**
		 * Start values are the pointer's raw position at ACTION_DOWN; the "ToView" values are the
		 * touch offset inside the touched child; mTouchX/Y hold the latest raw position.
		 */
		private float mTouchStartX;
		private float mTouchStartY;
		private float mXToView;
		private float mYToView;
		private float mTouchX;
		private float mTouchY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumeEvent = false;
			mTouchX = event.getRawX();
			// The 25-pixel shift applies to start and current positions alike, so it cancels in
			// the movement tests and only moves where the window is placed.
			mTouchY = event.getRawY()-25;
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	mXToView = event.getX();
	        	mYToView = event.getY();
	        	mTouchStartX = mTouchX;
	        	mTouchStartY = mTouchY;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	// Moving more than 5 pixels on either axis counts as a drag and moves the window
	        	// with the finger.
	        	if(Math.abs((mTouchX - mTouchStartX)) > 5 || Math.abs(mTouchY - mTouchStartY) > 5) {
	        		updateFloatViewPosition();
	        	}
	            break;
	        case MotionEvent.ACTION_UP:
	        	if(Math.abs((mTouchX - mTouchStartX)) >= 5 || Math.abs(mTouchY - mTouchStartY) >= 5) {
	        		updateFloatViewPosition();
	        		// Consuming the UP after a drag keeps the release from also counting as a
	        		// click; a tap returns false so OnClickListener still fires.
	        		consumeEvent = true;
	        	}
	        	mTouchStartX = 0;
	            mTouchStartY = 0;
	        	break;
	        }
			return  consumeEvent;    //点击时必须返回false，否则OnClickListener获取不到监听
		}
		
		/**
		 * 更新Float View的位置
		 */
		private void updateFloatViewPosition() {
			// Window origin is the raw touch point minus the offset inside the touched view, so
			// the grabbed point stays under the finger; for example, raw 300 and 525 with offset
			// 20 and 15 gives x 280 and y 485.
			mWMParams.x = (int)(mTouchX - mXToView);
            mWMParams.y = (int)(mTouchY - mYToView);
			mWindowManager.updateViewLayout(mFloatLayout, mWMParams);
		}
	}
	

}
