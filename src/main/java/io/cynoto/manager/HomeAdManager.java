/*
 * Loads the home ads and routes each one to a display path chosen by its source and module,
 * posting the display work through the caller's Handler. After each load that reaches call, it
 * schedules the next refreshHomeAd on that Handler after the interval from the global app config,
 * so loading repeats until the interval is not positive or a load ends in onError.
 */
package io.cynoto.manager;

import android.os.Handler;

import io.cynoto.bean.HomeAd;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.BaiduAdUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdManager {
    
    /**
     * String labels for ad view events, returned by getName.
     */
    public enum AdViewType {
        TYPE_REQUEST("adview_requesst"),
        TYPE_SHOW("adview_show"),
        TYPE_CLICK("adview_click");
        
        String name;
        AdViewType(String name) {
            this.name = name;
        }
       public String getName(){
           return name;
       }
        
    }
    
    HomeActivity mActivity;
    Handler mHandler;
    List<Runnable> baiduAdRunList =  new ArrayList<Runnable>();
    List<Runnable> webviewAdRunList =  new ArrayList<Runnable>();
    /**
     * All display work and the next scheduled refresh are posted to this handler, so they run on
     * its thread.
     */
    public HomeAdManager(HomeActivity activity,Handler handler){
        mActivity = activity;
        mHandler = handler;
    }
    
    /**
     * 刷新首页广告
     */
    public void refreshHomeAd(){
        
        DataLoaderMgr.getHomeAdLoader().refresh(new RefreshCallback<List<HomeAd>>() {

            @Override
            public void call(List<HomeAd> ads) {
                // An empty list skips display but still reaches the rescheduling below.
                if(!ListUtils.isEmpty(ads)){
                    try{
                        // The loop variable is final so each posted runnable reads its own ad.
                        for(final HomeAd ad:ads){
                            L.f("ad = "+ad);
                            if(ad.getSource() == 3){
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                    }
                                });
                                //百度广告 
                            }else if(ad.getSource() == 2){
                                // Source 2 posts a Baidu ad on the base activity.
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        BaiduAdUtils.showBaiduAd(Global.getBaseActivity());
                                    }
                                });
                                
                            }else if(ad.getSource() == 1){
                                // Source 1: module 1 shows the ad on the base activity, module 2
                                // as a bottom web ad in the home activity, and other modules show
                                // nothing.
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        
                                        if(ad.getModule() == 1){
                                            Global.getBaseActivity().showAd(ad);
                                        }else if(ad.getModule() == 2){
                                            mActivity.showWebAdBottom(ad);
                                        }
                                    }
                                });
                            }
                        }
                    }catch(Exception e){
                        // An exception stops the loop, so later ads in the batch are not posted,
                        // but the refresh below is still scheduled.
                        L.f("Ad e = " + e.toString());
                    }
                }
                // 后台配置刷新广告
                int adRefreshTime = Global.getAppConfig().getAdRefreshTime()*1000;
                // The interval is configured in seconds, e.g. 30 becomes 30000 ms; zero or
                // negative stops the cycle, and since scheduling only happens in call, an onError
                // also ends it.
                if(adRefreshTime > 0){
                    mHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            refreshHomeAd();
                        }
                    }, adRefreshTime);
                }
            }

            @Override
            public void onError() {
                
            }
        });
        
    }

    
}
