/*
 * A LinearLayout that shows a banner ad by driving a BannerAd controller, built either from XML
 * attributes or from constructor arguments. Controller events are passed on to an optional
 * MplusBannerListener with this view as the argument. The ad refresh follows the window: when the
 * window goes GONE a visible banner is hidden and paused, and when it turns VISIBLE again the
 * banner is shown and resumed. Detaching from the window stops the controller.
 */
package cn.com.qualezo.sdk.show.api;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.qualezo.sdk.show.ad.BannerAd;
import cn.com.qualezo.sdk.show.conListener.MplusBannerControllerListener;
import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * 横幅广告展示
 * <pre>
 * 在Activity XML 中添加
 * <cn.com.qualezo.sdk.show.api.MplusBanner
 *      xmlns:adbanner="http://schemas.android.com/apk/res/com.mplus.sdk"
 *      android:layout_width="fill_parent"
 *      android:layout_height="wrap_content"
 *      android:layout_alignParentBottom="true"
 *      android:layout_alignParentLeft="true"
 *      adbanner:adspace_id="YOUR_ADSPACE_ID"
 *      adbanner:autoStart="true" />
 * adspace_id 广告位ID
 * autoStart true开启线程
 * </pre>
 * <pre>
 * 代码中加入
 * MplusBanner mMplusBanner = new MplusBanner(Activity activity, String adspaceID,boolean autoStart);
 *   activity当前Activity
 *   adspaceID广告位ID
 *   autoStart否立即开始加载广告
 * </pre>
 */
public class MplusBanner extends LinearLayout {
	
	/**
	 * Created only in init; it stays null when the XML constructor gets no attributes, which is
	 * why most methods below check it for null first.
	 */
	private BannerAd mController;
	
	/**
	 * Remembers the banner's own visibility from the last window GONE event; it starts as GONE, so
	 * a window VISIBLE event restores the banner only after a GONE event found it VISIBLE.
	 */
	private int mOriginVisibility=GONE;//广告条初始visibility
	
	/**
	 * May be null; every relayed callback checks it, so a listener can be set at any time or not
	 * at all.
	 */
	MplusBannerListener mBannerListener;
	
	/**
	 * 定义在xml文件内
	 * 
	 */
	public MplusBanner(Context context, AttributeSet attributes) {
        super(context, attributes);
        loadAdAttributes(context,attributes);
    }
	
	/**
	 * 参数直接调用
	 * 在代码内直接new 此对象
	 * 
	 * 
	 */
	public MplusBanner(Activity activity,String adSpaceId,
        boolean autoStart) {
        super(activity);
        init(activity,adSpaceId,autoStart);    
    }
	
    /**
     * The relay is attached before start() so it is already in place when loading begins.
     */
    private void init(Context context, String adSpaceID, boolean autoStart) {
        mController=new BannerAd(context,adSpaceID,this);
        initListener();
        if(autoStart){
        	start();
        }
    }

    private void initListener() {
    	mController.setControllerListener(new MplusBannerControllerListener(){

				@Override
				public void onBannerFailedToReceiveAd() {
					if(mBannerListener!=null)
					mBannerListener.onFailedToReceiveAd(MplusBanner.this);
				}

				@Override
				public void onBannerReceived() {
					if(mBannerListener!=null)					
					mBannerListener.onReceiveAd(MplusBanner.this);
				}

				@Override
				public void onClickBanner() {
					if(mBannerListener!=null)				
					mBannerListener.onClickBanner(MplusBanner.this);
				}});
	}

    /**
     * Attributes are read without a namespace; autoStart defaults to false and a missing
     * adspace_id gives null. With null attrs nothing is initialised.
     */
    private void loadAdAttributes(Context context,AttributeSet attrs) {
    	if(attrs!=null){
	    	String adSpaceID=attrs.getAttributeValue(null, "adspace_id");
	        boolean autoStart = attrs.getAttributeBooleanValue(null,"autoStart", false);
	        attrs.getAttributeBooleanValue(null,"log", false);
	        init(context,adSpaceID,autoStart);
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MLogUtil.addLog("AdView stop");
        stop();

    }

    /**
     * Example: banner VISIBLE, window GONE gives mOriginVisibility VISIBLE, banner INVISIBLE and
     * paused; a later window VISIBLE shows and resumes it. If the banner was already GONE, that
     * value is stored and the banner stays hidden. Window INVISIBLE events change nothing here.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {       
        if (visibility == View.VISIBLE) {
            if (mOriginVisibility == VISIBLE) {
                setVisibility(VISIBLE);
                resume();
            }
            
        } else if (visibility == View.GONE) {
        	if(getVisibility()!=View.VISIBLE){
        		mOriginVisibility = getVisibility();
        	}else{
	            // remember that AdView was visible
	            mOriginVisibility = VISIBLE;
	            
	            // hide AdView immediately and pause it
	            setVisibility(View.INVISIBLE);
	            parse();
        	}
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 暂停广告刷新
     */
    public void parse(){
    	if(mController!=null)
    	mController.clearState();
    }
    
    /**
     * 停止后恢复广告刷新
     */
    public void resume(){
    	if(mController!=null)
    	mController.requestInitData();
    }

    /**
     * 设置广告监听器
     * 
     * @param listener
     */
	public void setAdBannerListener(MplusBannerListener listener) {
		mBannerListener = listener;
		
	}
	/***
	 * 设置广告位ID
	 */
	public void setChannel(String id){
		mController.setAdSpace(id);
	}
	/***
	 * 设置屏幕宽高
	 * @param screen_width
	 * @param screen_height
	 */
	public void setAdReferenceSize(int screen_width, int screen_height) {
		// Both sizes must be positive, so a call such as (0, 800) is ignored.
		if(screen_width>0&&screen_height>0)
		if(mController!=null)
		mController.setScreenSize(screen_width, screen_height);
								
	}

	/***
	 * 设置刷新时间
	 * @param refresh
	 */
	public void setAdRefreshTime(int refresh) {
		if(mController!=null)
		mController.setRefreshInterval(refresh);
	}

	public void start() {
		if(mController!=null)
		mController.start();
	}
	
	public void stop() {
		if(mController!=null)
        mController.stop();
    }
}
