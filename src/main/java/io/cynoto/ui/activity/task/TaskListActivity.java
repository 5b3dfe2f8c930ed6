/*
 * Shows a task screen with three sections built from TaskManager's lists: new-user tasks in a
 * ListView, in-progress tasks in a horizontal row, and daily tasks in a second horizontal row,
 * plus an ad module and an overflow menu. onCreate wires the views, and initDate creates mHandler
 * and posts the loading animation and the ad request. Each onResume asks TaskManager to refresh
 * when online, then sends mHandler a message. The handler runs the three refresh methods, which
 * read whatever lists TaskManager holds at that moment and rebuild their views. The first of these
 * to run stops the loading animation and reveals the scroll view.
 */
package io.cynoto.ui.activity.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fingermobi.vj.activity.QdiActivity;
import com.fingermobi.vj.listener.IVJAPI;
import com.fingermobi.vj.listener.IVJAppidStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Task;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.TaskManager;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.down.DownActivity;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.adapter.NewTaskListAdapter;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.ListUtils;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.viewbuilder.ModuleAds;
import io.cynoto.viewbuilder.ModuleData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for nextLayout and for the two overflow entries, all routed through
 * onClick by view id.
 */
public class TaskListActivity extends CommonActivity implements View.OnClickListener{
	private View mBackGround;
	private ScrollView mScrollView;
	private LinearLayout mOverFlow;
	private LinearLayout mArrows;
	private LinearLayout mMyTaskNoTaskLayout;
	
	private HorizontalScrollView mMyTaskHs;
	private LinearLayout mMyTaskLayout;
	private LinearLayout mMyTask;
	private LinearLayout mMyDownload;
	
	private HorizontalScrollView mActivityTaskHs;
	private LinearLayout mActivityTaskLayout;
	private TextView mActivityTaskTextView;
	private TextView mInviteTaskTextView;
	private ListView mNewTaskListView;
	private TaskAdapter mNewTaskListAdapter;
	private ImageButton mRefreshButton;

	/**
	 * These three lists start empty in initId and are replaced by TaskManager's lists on every
	 * refresh.
	 */
	private ArrayList<DailyTask> mDailyTasks;
	private ArrayList<Task> mNewTasks;
	private ArrayList<Task> mNotCompleteTasks; 
	private ModuleAds mTaskAds;
	
	/**
	 * Created in initDate; any message, whatever its content, rebuilds all three task sections.
	 */
	private Handler mHandler;
	private ImageView mLoadingTask;
	/**
	 * Stopped by whichever refresh method runs first; the refresh button's handler restarts it.
	 */
	private AnimationDrawable mAnimDrawTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_task);
		mBackGround = findViewById(R.id.activity_appinfo_bg);
		mOverFlow = (LinearLayout) findViewById(R.id.activity_appinfo_top_overflow);
		mArrows= (LinearLayout)findViewById(R.id.activity_appinfo_arrows);
		mRefreshButton = (ImageButton)findViewById(R.id.task_refresh_btn);
		mActivityTaskTextView = (TextView) findViewById(R.id.activity_task_tv);
		mInviteTaskTextView = (TextView) findViewById(R.id.invite_task_tv);
		mActivityTaskHs = (HorizontalScrollView) findViewById(R.id.activity_task_hs);
		mMyTaskHs = (HorizontalScrollView) findViewById(R.id.my_task_hs);
		mActivityTaskLayout = (LinearLayout) findViewById(R.id.activitytask_layout);
		mMyTaskLayout = (LinearLayout) findViewById(R.id.mytask_layout);
		mMyTaskNoTaskLayout = (LinearLayout) findViewById(R.id.mytask_notask_layout);
		mNewTaskListView = (ListView) findViewById(R.id.newtask_listview);
		mNewTaskListView.setFocusable(false);
		
		mLoadingTask = (ImageView) findViewById(R.id.loading_task);
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		mAnimDrawTask = (AnimationDrawable) mLoadingTask.getDrawable();
		mScrollView = (ScrollView) findViewById(R.id.task_scrollview);
		mMyTask = (LinearLayout) findViewById(R.id.activity_appinfo_overflow_task);
		mMyDownload = (LinearLayout) findViewById(R.id.activity_appinfo_overflow_mydownload);
		mTaskAds = (ModuleAds) findViewById(R.id.task_ads);
		mTaskAds.setTitleShown(false);
		// initId runs before initDate, so the task lists exist before anything can render them,
		// and mHandler exists before onResume posts to it.
		initId();
		initDate();
		
		mMyTask.setOnClickListener(this);
		mMyDownload.setOnClickListener(this);

		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title = getResText(R.string.activity_task_list_title);
		}
		
		// When offline, only the refresh button shows; the content stays hidden until a refresh
		// method makes the scroll view visible.
		if(!NetWorkUtil.isConnected()){
			mRefreshButton.setVisibility(View.VISIBLE);
			mLoadingTask.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
		}
		
		// The guide appears on every launch until the dialog's checkbox stores true under this
		// key.
		if(!SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.SHOW_TASK_LIST_GUIDE.getValue())){
			newGuide();
		}
		
		mRefreshButton.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// A tap while still offline does nothing; when online, it swaps the button for the
				// spinner and requests a TaskManager refresh.
				if(NetWorkUtil.isConnected()){
					mRefreshButton.setVisibility(View.GONE);
					mLoadingTask.setVisibility(View.VISIBLE);
					mAnimDrawTask.start();
					refreshView();
				}
			}
		});
	}
	
	private void initDate(){
		// The content stays hidden until the first refresh method shows it again.
		mScrollView.setVisibility(View.GONE);
		
		// The animation starts 100 ms later, posted to the main looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAnimDrawTask.start();
			}
		}, 100);
		
		// The no-argument Handler binds to the creating thread's looper, here the main thread, so
		// the refresh methods run where views may be touched.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				refreshNewTaskList();
				refreshUnCompleteTaskList();
				refreshDailyTaskList();
			}
		};
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAds();
			}
		}, 100);
	}
	
	private void loadAds() {		
		// Failures reported through onError are ignored, leaving the ad module in its current
		// state.
		DataLoaderMgr.getTaskHeadLoader().refresh(new RefreshCallback<String>() {
			@Override
			public void onError() {
			}
		
			@Override
			public void call(String t) {
				try {
					// The response must be a JSON object with a "subitems" array; a missing key
					// throws JSONException, which the catch below logs.
					JSONArray jsonArray = (new JSONObject(t)).getJSONArray("subitems");
					Gson gson = Builder.DEFAULT.getDefaultInstance();
					final List<ModuleData> gameDatas = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<ModuleData>>() {
							}.getType());
					// For example, {"subitems":[]} hides the module, while a non-empty array shows
					// it and lays it out from the first entry's id only.
					if (ListUtils.isEmpty(gameDatas) || gameDatas.size() == 0) {
						mTaskAds.setVisibility(View.GONE);
					} else {
						mTaskAds.setVisibility(View.VISIBLE);
						final ModuleData ads = gameDatas.get(0);
						if (ads != null) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mTaskAds.initLayout(ads.getId());						
								}
							});
							
						}
					}
				} catch (Exception e) {
					// Parse errors are logged under ModuleAds and leave the module's visibility
					// unchanged.
					BaseActivity.logException(ModuleAds.class, e);
				}
			}
		});
	}

	private void initId(){
		initTitle(getResText(R.string.activity_task_list_title));
		initOverFlowButton("2130837627");
		// Sends nextLayout's clicks to this activity's onClick.
		nextLayout.setOnClickListener(this);
		mNewTasks = new ArrayList<Task>();
		mDailyTasks = new ArrayList<DailyTask>();
		mNotCompleteTasks = new ArrayList<Task>();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Closes an overflow menu left open when the user navigated away and came back.
		if(mBackGround.getVisibility() == View.VISIBLE){
			mBackGround.setVisibility(View.GONE);
			mOverFlow.setVisibility(View.GONE);
			mArrows.setVisibility(View.GONE);
		}
		// After 100 ms, requests a TaskManager refresh and then sends the handler message, so the
		// sections render with whatever lists TaskManager then holds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView();
				mHandler.sendEmptyMessage(0);
			}
		},100);
	}
	
	@Override
	public void handleTask(Object obj) {
		refreshView();
	}
	
	@Override
	public void refreshView() {
		// Offline, this does nothing, so the screen keeps its last content.
		if(NetWorkUtil.isConnected()){
			TaskManager.instance.refresh();
		}
	}
	
	/**
	 * 刷新未完成的任务
	 */
	public void refreshUnCompleteTaskList() {
		// All three refresh methods share this preamble: INVISIBLE hides the spinner but keeps its
		// space, and the scroll view is revealed once.
		if(mAnimDrawTask.isRunning()){
			mAnimDrawTask.stop();
			mLoadingTask.setVisibility(View.INVISIBLE);
		}	
		if(mScrollView.getVisibility() == View.GONE){
			mScrollView.setVisibility(View.VISIBLE);
		}
		
		mMyTaskHs.setVisibility(View.VISIBLE);
		mNotCompleteTasks = TaskManager.instance.getUnCompleteTask();
		// Clearing first keeps repeated refreshes from stacking duplicate items.
		mMyTaskLayout.removeAllViews();
		
		// Null or empty lists show the placeholder instead.
		if(mNotCompleteTasks != null && mNotCompleteTasks.size() > 0){
			mMyTaskNoTaskLayout.setVisibility(View.GONE);
			for(final Task task : mNotCompleteTasks){
				View myTaskLayoutItem = View.inflate(this, R.layout.layout_mytask_item, null);
				TextView name = (TextView) myTaskLayoutItem.findViewById(R.id.mytask_item_name);
				TextView label = (TextView) myTaskLayoutItem.findViewById(R.id.mytask_item_label);
				ImageView icon = (ImageView) myTaskLayoutItem.findViewById(R.id.mytask_item_img);
				// Null fields leave the inflated layout's defaults in place.
				if(task.getIcon() != null){
					ImageUtils.displayImage(task.getIcon(), icon);
				}
				if(task.getName() != null){
					name.setText(task.getName());
				}
				if(task.getIngLabel() != null){
					label.setText(task.getIngLabel());
					// The colour is parsed only when a label exists, and Color.parseColor throws
					// IllegalArgumentException for a string it cannot read.
					label.setTextColor(Color.parseColor(task.getIngLabelColor()));
				}
				// Each item after the first sits 32 px to the right of the previous one.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		        params.leftMargin = 32; 
		        mMyTaskLayout.addView(myTaskLayoutItem, params);
		        
		        // The tag joins a fixed prefix with the task name; a null name yields a tag ending
		        // in "null".
		        myTaskLayoutItem.setTag("应用列表-我的任务-"+task.getName());
		        myTaskLayoutItem.setOnClickListener(new BaseListener() {
		        	@Override
		        	public void onClick(View v) {
		        		super.onClick(v);
		        		// Each task supplies its own click action.
		        		task.getClickAction().go();
		        	}
				});
			}
		}else{
			View noTaskLayoutItem = View.inflate(this, R.layout.layout_mytask_of_notask_item, null);
			// The placeholder fills the row and is centred.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			mMyTaskNoTaskLayout.setVisibility(View.VISIBLE);
			// The container is cleared first so repeated empty refreshes keep exactly one
			// placeholder.
			mMyTaskNoTaskLayout.removeAllViews();
			mMyTaskNoTaskLayout.addView(noTaskLayoutItem, params);
		}
	}
	
	/**
	 * 刷新新手任务
	 */
	public void refreshNewTaskList() {
		if(mAnimDrawTask.isRunning()){
			mAnimDrawTask.stop();
			mLoadingTask.setVisibility(View.INVISIBLE);
		}	
		if(mScrollView.getVisibility() == View.GONE){
			mScrollView.setVisibility(View.VISIBLE);
		}
		
		mInviteTaskTextView.setVisibility(View.VISIBLE);
		mNewTaskListView.setVisibility(View.VISIBLE);
		mNewTasks = TaskManager.instance.getNewTasks();
		// An empty or null list keeps the previous adapter and height, so the list still shows its
		// earlier rows.
		if(mNewTasks != null && mNewTasks.size() > 0){
			mNewTaskListAdapter = new NewTaskListAdapter(this, mNewTasks);
			mNewTaskListView.setAdapter(mNewTaskListAdapter);
			// This must follow the adapter assignment, because the height is measured through
			// mNewTaskListAdapter.
			setListViewHeightBasedOnChildren(mNewTaskListView);
		}
	}
	
	/**
	 * 刷新 activitytask,
	 */
	public void refreshDailyTaskList() {
		if(mAnimDrawTask.isRunning()){
			mAnimDrawTask.stop();
			mLoadingTask.setVisibility(View.INVISIBLE);
		}	
		if(mScrollView.getVisibility() == View.GONE){
			mScrollView.setVisibility(View.VISIBLE);
		}
		
		mActivityTaskTextView.setVisibility(View.VISIBLE);
		mActivityTaskHs.setVisibility(View.VISIBLE);
		mDailyTasks = TaskManager.instance.getDailyTasks();
		
		mActivityTaskLayout.removeAllViews();
		// With no daily tasks, the whole daily block is hidden and no items are built.
		if(null == mDailyTasks || mDailyTasks.size()==0){
			findViewById(R.id.daily_root_layout).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.daily_root_layout).setVisibility(View.VISIBLE);
		for (int i = 0; i < mDailyTasks.size(); i++) {
			final DailyTask dailyTask = mDailyTasks.get(i);
			// Null entries are skipped without leaving a gap.
			if(null == dailyTask){
				continue;
			}
			View dailyLayoutItem = View.inflate(this, R.layout.layout_activitytask_item, null); 
			ImageView icon = (ImageView) dailyLayoutItem.findViewById(R.id.layout_dailytask_item_img);
			TextView point = (TextView) dailyLayoutItem.findViewById(R.id.layout_dailytask_item_point);
			TextView desc = (TextView) dailyLayoutItem.findViewById(R.id.layout_dailytask_item_desc);
			// A positive score shows as the number followed by the app's score name, such as 10
			// plus that name; zero or negative scores hide the label.
			if(dailyTask.getScore() > 0){
				point.setVisibility(View.VISIBLE);
				point.setText(dailyTask.getScore() + AppUtils.getScoreName());
			}else{
				point.setVisibility(View.GONE);
			}
			
			if(dailyTask.getDesc() != null){
				desc.setText(dailyTask.getDesc());
			}
			if(dailyTask.getIcon() != null){
				ImageUtils.displayImage(dailyTask.getIcon(), icon);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	        params.leftMargin = 32; 
	        mActivityTaskLayout.addView(dailyLayoutItem, params);
	        
	        dailyLayoutItem.setTag("应用列表-活动任务-"+dailyTask.getDesc());
	        dailyLayoutItem.setOnClickListener(new BaseListener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					Intent intent = null;
					// Type selects the target; a null type makes the enum switch throw
					// NullPointerException.
					DailyTask.Type type = dailyTask.getType();
					switch (type) {
					case Activity:
						if (!TextUtils.isEmpty(dailyTask.getUrl())) {
							try {
								// The url holds a fully qualified class name; if it is not found,
								// the exception is logged and intent stays null, so nothing
								// starts.
								Class<?> activity = Class.forName(dailyTask.getUrl());
								intent = new Intent(TaskListActivity.this, activity);
							} catch (ClassNotFoundException e) {
								TaskListActivity.this.logException(e);
							}
						} else {
							// An empty url ends the click with no navigation.
							return;
						}

						break;
					case Native:
						if (!TextUtils.isEmpty(dailyTask.getUrl())) {
							try {
								// The url names a no-argument method declared on this class, such
								// as setVJAction, which is then invoked reflectively; intent stays
								// null afterward.
								Method method = TaskListActivity.class.getDeclaredMethod(dailyTask.getUrl());
								method.setAccessible(true);
								method.invoke(TaskListActivity.this);
							} catch (Exception e) {
								TaskListActivity.this.logException(e);
							}
						} else {
							return;
						}

						break;
					case Web:
						intent = new Intent(TaskListActivity.this, WebviewActivity.class);
						intent.putExtra("url", dailyTask.getUrl());
						break;
					// ActiveApp and CheckInTime both open the app detail screen with the task id
					// under the extra "id".
					case ActiveApp:
					case CheckInTime:
						intent = new Intent(TaskListActivity.this, AppInfoActivity.class);
						intent.putExtra("id", dailyTask.getTaskId());
						break;
					case UserInfo:
						intent = new Intent(TaskListActivity.this, UpdateProfileActivity.class);
						break;
					case FirstCharge:
						intent = new Intent(TaskListActivity.this, WebviewActivity.class);
						String mobileBase = Global.getAppConfig().getMobile();
						// The charge page is the configured mobile base plus "/charge"; a base B
						// gives B/charge.
						String url = mobileBase + "/charge";
						intent.putExtra("url", url);
						break;
					default:
						break;
					}
					// Intent is null for Native, for failed lookups and for unhandled types, and
					// in those cases nothing is started.
					if (intent != null) {
						startActivity(intent);
					}
				}
	        });
		}
	}

	/**
	 * Sums each row's height measured with unspecified constraints (measure(0,0)) and adds one
	 * divider between each pair of rows. For example, 3 rows of 100 px with 2 px dividers give 300
	 * + 2×2 = 304 px. It reads mNewTaskListAdapter rather than listView's adapter, and its only
	 * call follows a check that the list is non-empty.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < mNewTaskListAdapter.getCount(); i++) {
			// mNewTaskListAdapter.getCount()返回数据项的数目
			View listItem = mNewTaskListAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listItem.getMeasuredHeight();
		}

		// The list must already carry layout params, as it does after inflation from XML.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		params.height = totalHeight+ (listView.getDividerHeight() * (mNewTaskListAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * 新手引导
	 *
	 */
	private void newGuide(){
		View view = View.inflate(this, R.layout.activity_tasklist_dialog_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyleUp);
		ImageView close = (ImageView)view.findViewById(R.id.activity_webview_dialog_close);
		CheckBox cb = (CheckBox)view.findViewById(R.id.activity_webview_cb);
		dialog.addContentView(view, params);
		// Taps outside the dialog do not close it; only the close icon dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle writes the current state, so unchecking writes false and the guide
				// returns on the next launch; closing without touching the box leaves the
				// preference unchanged.
				SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.SHOW_TASK_LIST_GUIDE.getValue(), isChecked);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * A no-argument method, so a Native daily task can invoke it by name. It initialises IVJAPI
	 * with the app id and the saved user id, and opens QdiActivity only when the reported status
	 * is 1.
	 */
	public void setVJAction(){
		IVJAPI api = new IVJAPI();
		api.setAppid("YOUR_VJ_APP_ID");
		api.setGameid(getSavedUserId());
		api.init(this, new IVJAppidStatus() {
			@Override
			public void appidStatus(int status) {
				switch (status) {
				case 1:
					startActivity(new Intent(TaskListActivity.this, QdiActivity.class));
					break;

				default:
					break;
				}				
			}
			
		});		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; other ids are ignored.
		switch (v.getId()) {
		case R.id.layout_title_right:
			// Toggles the overflow menu; each open installs a touch listener that closes the menu
			// and consumes the touch by returning true.
			if(mBackGround.getVisibility() == View.GONE){
				mBackGround.setVisibility(View.VISIBLE);
				mOverFlow.setVisibility(View.VISIBLE);
				mArrows.setVisibility(View.VISIBLE);
				mBackGround.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(mBackGround.getVisibility() == View.VISIBLE){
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
		case R.id.activity_appinfo_overflow_task:
			// 我的任务
			Intent taskIntent = new Intent(this, TaskCenterActivity.class);
			startActivity(taskIntent);
			break;
		case R.id.activity_appinfo_overflow_mydownload:
			// 我的下载
			Intent downIntent = new Intent(this, DownActivity.class);
			startActivity(downIntent);
			break;
		default:
			break;
		}
	}
}
