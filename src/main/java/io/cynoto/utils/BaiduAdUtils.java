/*
 * Shows a Baidu banner ad inside a caller's RelativeLayout. showBaiduBannerAd registers the app
 * sid with the SDK and sets the white action-bar theme for the SDK's own activity. It then builds
 * an AdView for the placement on Global's base activity and adds it full width along the layout's
 * bottom edge. Nothing runs when the base context is null, and only the SDK setup runs when the
 * base activity is null. The listener does nothing beyond logging.
 */
package io.cynoto.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;

import io.cynoto.global.Global;

import org.json.JSONObject;

public class BaiduAdUtils {

	public static void showBaiduAd(Activity activity) {

	}

	public static void showBaiduBannerAd(RelativeLayout yourOriginnalLayout) {
		L.s("showBaiduBannerAd");
		if(Global.getBaseContext() != null){
			 AdView.setAppSid(Global.getBaseContext(),"YOUR_BAIDU_APP_SID");
			 AppActivity.setActionBarColorTheme( AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
			 String adPlaceId = "YOUR_BAIDU_AD_PLACE_ID";
			 if(Global.getBaseActivity() != null){
				 // The AdView takes the base activity as its context, not the layout's own
				 // context.
				 AdView adView = new AdView(Global.getBaseActivity(), adPlaceId);
				 adView.setListener(new AdViewListener() {
					 @Override
					 public void onAdSwitch() {
						 L.s("showBaiduBannerAd onAdSwitch");
					 }
					 @Override
					 public void onAdShow(JSONObject info) {
						 L.s("showBaiduBannerAd onAdShow " + info.toString());
					 }
					 @Override
					 public void onAdReady(AdView adView) {
						 L.s("showBaiduBannerAd onAdReady " + adView);
					 }
					 @Override
					 public void onAdFailed(String reason) {
						 L.s("showBaiduBannerAd onAdFailed " + reason);
					 }
					 @Override
					 public void onAdClick(JSONObject info) {
					 }
					 @Override
					 public void onAdClose(JSONObject info) {
						 L.s("showBaiduBannerAd onAdClose");
					 }
				 });

				 /**  将ad加入到现有的某个布局中 */
				 RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						 RelativeLayout.LayoutParams.FILL_PARENT,
						 RelativeLayout.LayoutParams.WRAP_CONTENT);

				 rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				 // Added as the last child, aligned to the bottom of the layout, so it draws over
				 // the existing children there.
				 yourOriginnalLayout.addView(adView, rllp);
			 }
		 }
	}

}
