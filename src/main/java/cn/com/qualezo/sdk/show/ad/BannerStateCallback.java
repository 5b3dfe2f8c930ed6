/*
 * When the host resumes, reloads the banner only if it has started and none of the initialized,
 * loaded, hasError, closed or destroyed flags is set, then reschedules the refresh timer.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.base.AdLifecycleListener;

/**
 * banner状态变化回调类
 * @see cn.com.qualezo.sdk.show.base.AdLifecycleListener
 */
class BannerStateCallback implements AdLifecycleListener {
	
	BannerAd banner;
	
	BannerStateCallback(BannerAd banner){this.banner = banner;}
	
	@Override
	public void onResume() {
		// 得到banner的状态
		if (banner.started && !banner.initialized && !banner.loaded && !banner.hasError && !banner.closed && !banner.destroyed) {
			banner.requestDebugAd();
			banner.loadAd();
			
			// An interval of -1 skips scheduling. A positive interval replaces refreshTime, so 30
			// schedules 30, while 0 reuses the previous refreshTime.
			if (banner.refreshInterval != -1) {
    			if (banner.refreshInterval > 0)
    				banner.refreshTime = banner.refreshInterval;
    			
    			
    			if (banner.refreshTimer != null)
    				banner.refreshTimer.schedule(banner.refreshTime); 	
    		}
		}

	}

}
