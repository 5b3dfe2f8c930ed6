/*
 * Runs the home tab: a Wi-Fi status panel (WlanLayout), a horizontal row of recommended tasks from
 * the index task loader, and three buttons that open the exchange, earn and buy flows. In
 * onAttach, HomeActivity receives mHandler and posts integer codes to it. The handler forwards the
 * Wi-Fi codes to WlanLayout's own handler and drives the task row through loadTaskData,
 * updateTaskData, loadTaskError and refreshTaskComplete. The row has three states (loading
 * animation, item scroll, refresh button), and each of those methods leaves exactly one of them
 * visible. Views are bound in onCreateView and mActivity in onActivityCreated, and handler
 * messages and the first reveal in onHiddenChanged depend on both having run.
 */
package io.cynoto.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.netconnector.WlanLayout;
import io.cynoto.ui.activity.task.TaskListActivity;
import io.cynoto.ui.view.RippleView;
import io.cynoto.ui.view.RoundCornerImageView;
import io.cynoto.utils.BaiduAdUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.ListUtils;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;
import io.cynoto.viewbuilder.Dataitem;
import io.cynoto.viewbuilder.ModuleData;
import io.cynoto.viewbuilder.ModuleTaskPack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CynoToFragment extends BaseFragment{
	public static final String TAG = "IndexFragment";
	
	
	/**
	 * Wi-Fi panel. It receives forwarded handler codes and is given this fragment in
	 * onActivityCreated.
	 */
	private WlanLayout mWlanLayout;
	/**
	 * Shows the SSID or a status text with " >" appended by setWlanTag. Tapping it opens the
	 * system Wi-Fi picker.
	 */
	public TextView mWlanTag;
	
	/**
	 * Modules from the last parse in updateTaskData. refreshTaskComplete removes finished items
	 * and emptied modules from it, so it follows the rows on screen.
	 */
	private List<ModuleData> mIndexTasks = new ArrayList<ModuleData>();
	
	private LinearLayout mTaskLayout;
	private ImageView mTaskLoading;
	private HorizontalScrollView mTaskScroll;
	private ImageButton mTaskRefresh;
	
	private RippleView mExchangeView;
	private RippleView mGetView;
	private RippleView mBuyView;
	
	/**
	 * Filled only by renderUi, and only with the first module's items.
	 */
	private ModuleTaskPack mTaskPackModule;

    private RelativeLayout baiduBannerADLayout;
	
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
		((HomeActivity) activity).setmCynotoHandler(mHandler);
    }
    
    @Override
    public void onRefreshWifiStatus() {
    	super.onRefreshWifiStatus();
    	((HomeActivity)mActivity).onRefreshWifiStatus();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.layout_fragment_cynoto,container,false);
		mWlanIcon = (ImageView)mLayout.findViewById(R.id.wlan_img);
		mWlanStatus = (TextView)mLayout.findViewById(R.id.wlan_status);
		mWlanTag = (TextView)mLayout.findViewById(R.id.wlan_tag);
		mWlanLayout = (WlanLayout)mLayout.findViewById(R.id.wlanview_body);
		
		mTaskLayout = (LinearLayout)mLayout.findViewById(R.id.task_layout);
		mTaskLoading = (ImageView)mLayout.findViewById(R.id.loading_task);
		mTaskScroll = (HorizontalScrollView)mLayout.findViewById(R.id.task_scroll);
		mTaskRefresh = (ImageButton)mLayout.findViewById(R.id.task_refresh_btn);
		
		mExchangeView = (RippleView)mLayout.findViewById(R.id.exchange);
		mGetView = (RippleView)mLayout.findViewById(R.id.get);
		mBuyView =(RippleView)mLayout.findViewById(R.id.buy);
		
		mTaskPackModule = (ModuleTaskPack)mLayout.findViewById(R.id.module_task_pack);
		
		baiduBannerADLayout = (RelativeLayout) mLayout.findViewById(R.id.baidu_banner_ad);
		
		
		mExchangeView.setOnClickListener(clickListener);
		mGetView.setOnClickListener(clickListener);
		mBuyView.setOnClickListener(clickListener);
		
		// The loading image's drawable must be an AnimationDrawable, or this cast throws.
		// loadTaskData starts it, and updateTaskData, loadTaskError and handleNetChange stop it.
		mAnimDrawTask = (AnimationDrawable)mTaskLoading.getDrawable();
		
		mWlanTag.setOnClickListener(clickListener);
		mTaskRefresh.setOnClickListener(clickListener);
		return mLayout;
	}

	/**
	 * Builds the rounded solid background for a task tag. Color.parseColor throws
	 * IllegalArgumentException on a format it can't read. For example, (35, "#FF8800") gives an
	 * orange fill with 35-pixel corners.
	 */
	private Drawable getDrawable(int roundRadius,String color){
		GradientDrawable gd = new GradientDrawable();
		
		gd.setColor(Color.parseColor(color));
		
		gd.setCornerRadius(roundRadius);
		return gd;
	}
	
	/**
	 * A null or empty value leaves the previous text. For example, "MyNet" becomes "MyNet >".
	 */
	private void setWlanTag(String wlanTag){
		if(!TextUtils.isEmpty(wlanTag)){
			mWlanTag.setText(wlanTag+" >");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (CommonActivity)getActivity();
		mWlanLayout.setFragment(this);
	}
	
	BaseListener clickListener = new BaseListener(){

        @Override
        public void onClick(View v) {
            // BaseListener's own handling runs before the per-view dispatch below.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.wlan_tag:
                    UMengUtils.onChirenClick("选择WIFI");
                    // Opens the system Wi-Fi picker by its action string. The extras are hints the
                    // settings screen may read.
                    Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("wifi_enable_next_on_connect", true);
                    mActivity.startActivity(intent);
                    break;
                case R.id.exchange:
                    UMengUtils.onChirenClick("换时间");
                    UMengUtils.onPath("换时间");
                    // Navigation waits for the ripple's completion callback. The callback clears
                    // itself first, so a later ripple on this view won't navigate again unless it
                    // is tapped anew.
                    mExchangeView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        
                        @Override
                        public void onComplete(RippleView rippleView) {
                            mExchangeView.setOnRippleCompleteListener(null);
                            mActivity.startExChargeTimeWeb();
                        }
                    });
                    
                    break;
                case R.id.get:
                    UMengUtils.onChirenClick("赚时间");
                    UMengUtils.onPath("赚时间");
                    mGetView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        
                        @Override
                        public void onComplete(RippleView rippleView) {
                            mGetView.setOnRippleCompleteListener(null);
                            
                            startActivity(new Intent(mActivity, TaskListActivity.class));
                        }
                    });
                    
                    break;
                case R.id.buy:
                    UMengUtils.onChirenClick("买时间");
                    UMengUtils.onPath("买时间");
                    mBuyView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        
                        @Override
                        public void onComplete(RippleView rippleView) {
                            mBuyView.setOnRippleCompleteListener(null);
                            mActivity.startBuyTimeWeb();
                        }
                    });
                    
                    break;
                case R.id.task_refresh_btn:
                    // An offline tap only shows a toast. The refresh button stays visible instead
                    // of switching to the loading state.
                    if(!NetWorkUtil.isConnected()){
                        mActivity.showToast(R.string.net_error);
                    } else {
                        loadTaskData();
                    }
                    break;
                default:
                    break;
            }
        }
	    
	};
	
	float oldDegree = 0;
	
	/**
	 * Set on the first reveal, so initData runs once per fragment instance.
	 */
	boolean isDataLoad = false;

	
   /**
    * Created without a Looper argument, so it is bound to the looper of the thread that constructs
    * the fragment. Loader callbacks post here, so view changes run on that thread.
    */
   private Handler mHandler = new Handler(){
       
       @Override
       public void handleMessage(Message msg) {
           switch(msg.what){
           case WINDOW_FOCUS_CHANGED:
               // Each Wi-Fi code is re-sent with WlanLayout's own constant rather than passing
               // this message on.
               mWlanLayout.mHandler.sendEmptyMessage(WlanLayout.WINDOW_FOCUS_CHANGED);
               break;
           case REFRESH_WLAN_LAYOUT:
               if(mWlanLayout != null){
                   mWlanLayout.refreshView();  
               }
               break;
           case REFRESH_MSGCOUNT:
               if(mWlanLayout != null){
                   mWlanLayout.mHandler.sendEmptyMessage(WlanLayout.REFRESH_MSGCOUNT);
               }
               break;
           case REFRESH_NETPREVILEGE:
               if(mWlanLayout != null){
                   mWlanLayout.mHandler.sendEmptyMessage(WlanLayout.REFRESH_NETPREVILEGE);
               }
               break;
           case UPDATE_TASK_DATA:
               updateTaskData((String)msg.obj);
               break;
           case LOAD_TASK_ERROR:
               loadTaskError();
               break;
           case SEND_MESSAGE:
           {
               Log.e("god", "CynoToFragment + handle + SEND_MESSAGE");
               if(mWlanLayout != null){
                   // obj carries a whole Message. It is handled at once by calling handleMessage
                   // directly, not queued, so it runs inside this dispatch.
                   Message message = (Message)msg.obj;
                   mWlanLayout.mHandler.handleMessage(message);
               }
               break;
           }
           case NET_CHANGE:
               handleNetChange();
               break;
           case REFRESH_TASK_COMPLETE:
               // obj must be an Integer task id. Another type throws ClassCastException, and null
               // fails on unboxing.
               int id = (Integer)msg.obj;
               refreshTaskComplete(id);
               break;
           default:
               break;
           
           }
           
       }
       
   };
   
   /**
    * The switch dispatches on these codes, so their values must stay distinct from each other.
    */
   public static final int WINDOW_FOCUS_CHANGED = 12;
   
   public static final int REFRESH_WLAN_LAYOUT = 101;
   
   public static final int SEND_MESSAGE = 103;
   
   public static final int REFRESH_NETPREVILEGE =104;
   
   public static final int REFRESH_MSGCOUNT = 106;
   
   public static final int NET_CHANGE = 107;
   
   public static final int LOAD_TASK_ERROR = 108;
   
   public static final int REFRESH_TASK_COMPLETE = 111;
 

	/**
	 * Renders the cached pack data at once, then renders again when the loader's refresh delivers.
	 * On error the cached rendering stays.
	 */
	private void loadTaskGroup(){
		String tasks = DataLoaderMgr.getTaskPackLoader().getData();
		renderUi(tasks);
		DataLoaderMgr.getTaskPackLoader().refresh(new RefreshCallback<String>() {

			@Override
			public void onError() {
			}

			@Override
			public void call(String obj) {
				renderUi(obj);
			}
		});
	}

	private void initData(){
	    // Online, it fetches fresh data. Offline, it falls back to the loader's cached string.
	    if(NetWorkUtil.isConnected()){
	        loadTaskData();
	    } else{
	        String indexTaskData = DataLoaderMgr.getIndexTaskLoader().getData();
            mTaskLoading.setVisibility(View.INVISIBLE);
	        // Offline with no cache there is nothing to show, so only the refresh button appears.
	        if(TextUtils.isEmpty(indexTaskData)){
	            mTaskScroll.setVisibility(View.INVISIBLE);
	            mTaskRefresh.setVisibility(View.VISIBLE);
	        } else{
                updateTaskData(indexTaskData);
	        }
	    }

	}
	
	public void renderUi(String tasks){
		// Only the first module's items reach the pack view. The init call is posted with
		// runOnUiThread because this also runs from a loader callback. A parse failure is caught
		// and leaves the pack view as it was.
		if(!TextUtils.isEmpty(tasks)){
			try{
				JSONObject jsonObject = new JSONObject(tasks);
				JSONArray jsonArray = jsonObject.getJSONArray("subitems");
				Gson gson = Builder.DEFAULT.getDefaultInstance();
				
				List<ModuleData> modules = gson.fromJson(jsonArray.toString(), new TypeToken<List<ModuleData>>() {
				}.getType());

				if(!ListUtils.isEmpty(modules) && modules.size() != 0){
					final ModuleData firstModule = modules.get(0);
					if(null != firstModule){
						L.s("tasks = " + firstModule.getDataitems());
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mTaskPackModule.init(firstModule.getDataitems());
							}
						});
					}
				}

			}catch (Exception e){
			}
		}
	}

	public int getStatusBarHeight(){
		int result = 0;
		// Looks up the platform dimen by name. getIdentifier returns 0 when it is absent, so the
		// method then returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);
	    if(!hidden){
            if(!isDataLoad){
                isDataLoad = true;
                initData();
            }
	        // On the first reveal this and initData may both request data. Both results arrive as
	        // UPDATE_TASK_DATA, and whichever lands last rebuilds the row.
	        requestLatestTaskData();
	        checkShowGuide();
	        L.s("CynoToFragment.onHiddenChanged");

            BaiduAdUtils.showBaiduBannerAd(baiduBannerADLayout);

            UMengUtils.onPath("上网");
	        HomeActivity.mMainRadio.setChecked(true);
	    }
	}
    /**
     * 检测是否显示引导条
     */
    private void checkShowGuide() {
         // Only writes the flag as true the first time it is false. Nothing is displayed here.
         boolean isGuideShown = SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.SHOW_HIWIFIY_GUIDE.getValue(), false);
         if(!isGuideShown) {
              SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.SHOW_HIWIFIY_GUIDE.getValue(), true);
          }
         
    }
	
	private void requestLatestTaskData(){
	    // Uses the same message path as loadTaskData but doesn't switch to the loading state, so
	    // the current row stays until data arrives.
	    DataLoaderMgr.getIndexTaskLoader().refresh(false, new RefreshCallback<String>() {

            @Override
            public void call(String obj) {
                mHandler.obtainMessage(UPDATE_TASK_DATA, obj).sendToTarget();
            }

            @Override
            public void onError() {
                mHandler.sendEmptyMessage(LOAD_TASK_ERROR);
            }
        });
	}
	
	 public static final int UPDATE_TASK_DATA = 105;
     
     public static final int LOAD_LIST_ERROR = 109;
     
     public static final int UPDATE_LIST_DATA = 110;
	 
	/**
     * 更新任务信息
     * @param json
     */
	private void updateTaskData(String json){
	    // Expects an object with a "subitems" array of modules. For example, two modules holding
	    // two items and one item produce three item views, in module order.
	    try {
	        JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("subitems");
            Gson gson = Builder.DEFAULT.getDefaultInstance();
            // mIndexTasks is replaced before any view is built, so refreshTaskComplete works
            // against this parse.
            mIndexTasks = gson.fromJson(jsonArray.toString(), new TypeToken<List<ModuleData>>() {
            }.getType());
            
            
            
            if(mAnimDrawTask.isRunning()){
                mAnimDrawTask.stop();
            }
            mTaskRefresh.setVisibility(View.INVISIBLE);
            mTaskLoading.setVisibility(View.GONE);
            mTaskScroll.setVisibility(View.VISIBLE);
            // The row is rebuilt from scratch, and earlier views and their tags are discarded.
            mTaskLayout.removeAllViews();
            
            L.e("indexTask.json----"+json);
            for(ModuleData indexTask : mIndexTasks){
                if(indexTask != null){
                    List<Dataitem> taskData = indexTask.getDataitems();
                    if(taskData != null){
                        for(Dataitem dataItem : taskData){
                            View taskLayout = View.inflate(mActivity, R.layout.layout_index_task_item, null);
                            // Only items whose action has params get a tag. refreshTaskComplete
                            // finds views by this tag. The tag is the item itself, so each item
                            // view carries its own object.
                            if(dataItem.getItemAction() != null && dataItem.getItemAction().getParams() != null){
                                taskLayout.setTag(dataItem);
                            }
                            RoundCornerImageView taskIcon = (RoundCornerImageView)taskLayout.findViewById(R.id.task_icon);
                            TextView taskTag = (TextView)taskLayout.findViewById(R.id.task_tag);
                            TextView taskName = (TextView)taskLayout.findViewById(R.id.task_name);
                            if(!TextUtils.isEmpty(dataItem.getTitle())) {
                            	taskName.setText(dataItem.getTitle());
                            }
                            TextView taskType = (TextView)taskLayout.findViewById(R.id.task_type);
                            if(!TextUtils.isEmpty(dataItem.getClassify())) {
                            	taskType.setText(dataItem.getClassify());
                            }
                            
                            ImageUtils.displayImage(dataItem.getIcon(),taskIcon);
                            if(dataItem.getStyle() != null){
                            	if(!TextUtils.isEmpty(dataItem.getStyle().getText())) {
                            		taskTag.setText(dataItem.getStyle().getText());
                                }
                                // The color is trimmed, so " #FF8800 " still parses.
                                if(!TextUtils.isEmpty(dataItem.getStyle().getColor().trim())){
                                    taskTag.setBackgroundDrawable(getDrawable(35,dataItem.getStyle().getColor().trim()));
                                }
                            }
                            
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            //添加到父View
                            mTaskLayout.addView(taskLayout, params);
                            // The icon's tag is a label made of a fixed prefix and the item title.
                            taskIcon.setTag("上网-推荐." + dataItem.getTitle());
                            
                            
                            L.e("indexTask.getType()----" + indexTask.getType());
                            // Click handling is attached to the icon, not to the whole item view.
                            dataItem.setClickAction("推荐任务-" + dataItem.getTitle(), taskIcon, mActivity);
                        }
                    }
                }
            }
         } catch (Exception e) {
             // Any failure lands here, such as a missing "subitems" array or an unreadable color.
             // LOAD_TASK_ERROR then hides the row, and views added before the failure stay in the
             // hidden layout.
             mActivity.logException(getClass(), e);
             mHandler.sendEmptyMessage(LOAD_TASK_ERROR);
         }
	}

    /**
     * Switches to the loading state before the request. The callback posts the result or the error
     * back through mHandler.
     */
    private void loadTaskData(){

        mTaskRefresh.setVisibility(View.INVISIBLE);
        mTaskScroll.setVisibility(View.INVISIBLE);
        mTaskLoading.setVisibility(View.VISIBLE);

        // The guard keeps an animation that is already running from restarting.
        if(!mAnimDrawTask.isRunning()){
            mAnimDrawTask.start();
        }

        DataLoaderMgr.getIndexTaskLoader().refresh(new RefreshCallback<String>() {

            @Override
            public void call(String obj) {
                mHandler.obtainMessage(UPDATE_TASK_DATA, obj).sendToTarget();
            }

            @Override
            public void onError() {
                mHandler.sendEmptyMessage(LOAD_TASK_ERROR);
            }
        });

    }

	private AnimationDrawable mAnimDrawTask;
	
    private void loadTaskError() {
    	// Stops the animation and leaves only the refresh button visible, so a tap can retry.
    	if(mAnimDrawTask.isRunning()){
        	mAnimDrawTask.stop();
        }
        mTaskScroll.setVisibility(View.INVISIBLE);
        mTaskLoading.setVisibility(View.INVISIBLE);
        mTaskRefresh.setVisibility(View.VISIBLE);

    }
    
    
    /**
     * A view matches when its item has params exactly "id=<id>". For example, "id=42" matches
     * 42, but "id=42&x=1" does not. At most one view is removed: the last matching child.
     */
    private void refreshTaskComplete(int id){
    	// A Dataitem tag exists only on views built by updateTaskData whose action has params.
    	View toDelView = null;
    	ModuleData toDelTask = null;
    	Dataitem toDelItem = null;
    	for(int i = 0; i < mTaskLayout.getChildCount(); i++){
    		View view = mTaskLayout.getChildAt(i);
    		if(view.getTag() instanceof Dataitem){
    			Dataitem item = (Dataitem)view.getTag();
    			if(item.getItemAction()!= null && !TextUtils.isEmpty(item.getItemAction().getParams())){
    				String param = item.getItemAction().getParams();
    				if(param.startsWith("id=")){
    					param = param.substring(3);
    					if(param.equals(String.valueOf(id))){
    						toDelView = view;
    						toDelItem = item;
    					}
    				}
    			}
    		}
    	}
    	if(toDelView != null){
    		mTaskLayout.removeView(toDelView);
    	}
    	if(toDelItem != null){
    		// List.remove matches by equals, and the loop stops after the first module that held
    		// the item. A module left empty is marked for removal.
    		for(ModuleData task : mIndexTasks){
    			if(task != null && task.getDataitems() != null && task.getDataitems().remove(toDelItem)){
    				if(task.getDataitems().isEmpty()){
    					toDelTask = task;
    				}
    				break;
    			}
    		}
    	}
    	
    	// When no module became empty, toDelTask is null and the list is left as it is unless it
    	// holds a null entry.
    	if(mIndexTasks.contains(toDelTask)){
    		mIndexTasks.remove(toDelTask);
    	}
    	
    }
    
    private void handleNetChange(){
        // Offline, it acts only while loading is shown, stopping it and offering refresh. Online,
        // it reloads only when the refresh button is showing. A row already displayed is left
        // alone in both cases.
        if(!NetWorkUtil.isConnected()){
        	if(mTaskLoading.getVisibility() == View.VISIBLE){
        		if(mAnimDrawTask != null && mAnimDrawTask.isRunning()){
            		mAnimDrawTask.stop();
            	}
            	mTaskLoading.setVisibility(View.INVISIBLE);
            	mTaskScroll.setVisibility(View.INVISIBLE);
            	mTaskRefresh.setVisibility(View.VISIBLE);
        	}
        } else{
            if(mTaskRefresh.getVisibility() == View.VISIBLE){
                loadTaskData();
            }
        }
    }
    
    /**
     * Shown when Wi-Fi is switched off.
     */
    public static final String WLAN_TAG_NOT_OPEN = "WLAN未开启";
    
    public void refreshWlanTag(){
        // With Wi-Fi on, the text depends on whether the user's net time has run out, then on free
        // Wi-Fi availability, then on the connection type.
        if(WifiControler.getInstance().isWifiEnabled()) {
            if(Global.getUser() != null && 
                    System.currentTimeMillis() >= Global.getUser().getNetEndFull() * 1000L) {
                // Once time has run out, a mobile connection shows the no-net text and anything
                // else shows the SSID.
                if(NetWorkUtil.isConnectedByMobile()) {
                    setWlanTag(mActivity.getResources().getString(R.string.netcheck_no_net));
                } else {
                    setWlanTag(NetCheck.getInstance().getSsid());
                }
            } else if(WifiControler.getInstance().hasFreeWifi()){
                // This shows the SSID only when on a cynoto network that admits traffic. Otherwise
                // the free-Wi-Fi list decides the text.
                if(NetCheck.getInstance().isCynoto() && NetCheck.getInstance().isAdmitNet()){
                    setWlanTag(NetCheck.getInstance().getSsid());
                } else if(WifiControler.getInstance().getFreeWifiList() != null 
                        && WifiControler.getInstance().getFreeWifiList().size() > 0) {
                    if(NetCheck.getInstance().isCynoto()){
                        setWlanTag(NetCheck.getInstance().getSsid());
                    }else {
                        setWlanTag(WLAN_TAG_HAVE_CYNOTO);
                    }
                } else {
                    setWlanTag(NetCheck.getInstance().getSsid());
                }
            } else {
                // No free Wi-Fi is known here: the same choice as on expiry, no-net text on mobile
                // and the SSID otherwise.
                if(NetWorkUtil.isConnectedByMobile()) {
                    setWlanTag(mActivity.getResources().getString(R.string.netcheck_no_net));
                } else {
                    setWlanTag(NetCheck.getInstance().getSsid());
                }
            }
        } else {
            setWlanTag(WLAN_TAG_NOT_OPEN);
        }
    }
    

	
}
