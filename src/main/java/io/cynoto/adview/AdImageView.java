/*
 * Shows one fetched ad inside a frame that stacks an image, a web view and a small close button.
 * initAdView asks AdViewUtils for an ad on a worker thread. The callback stores the bean and
 * starts show and timed tracking. It then either downloads the first image (at 0) or loads the
 * bean's HTML (at 4), switching visibility on the UI thread, so the context must be an Activity.
 * Taps report click URLs and then open the link or queue a download, while the close button hides
 * the frame. The shared Timer is cancelled and dropped when the view leaves the window, and
 * uploadShown builds a new one when needed.
 */
package io.cynoto.adview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.cynoto.utils.L;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AdImageView extends FrameLayout implements View.OnClickListener{
	/**
	 * View ids given to the three children so onClick can tell which one was tapped from getId;
	 * the three values must stay distinct.
	 */
	final int SDK_ADVIEW = 0x0101;
	final int SDK_ADCLOSE = 0x0102;
	final int SDK_WEBVIEW = 0x0103;

	ImageView adView;
	WebView webView;
	ImageButton adClose;
	AdViewBean adViewBean;
	Context context;
	/**
	 * Runs the delayed tracking tasks from uploadShown. It is cancelled and set to null in
	 * onDetachedFromWindow, which is why uploadShown checks for null and recreates it.
	 */
	Timer timer = new Timer();
	/**
	 * Optional; every call site checks for null before notifying it.
	 */
	OnAdViewListener onAdViewListener;
	public AdImageView(Context context) {
		this(context, null);
	}

	public AdImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("RtlHardcoded")
	public AdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		float density=context.getResources().getDisplayMetrics().density;
		adView = new ImageView(context);
		adClose = new ImageButton(context);
		webView = new WebView(context);
		webView.requestFocusFromTouch();
		WebSettings webSettings = webView.getSettings();  
		// JavaScript is enabled because at-4 ads arrive as HTML markup loaded straight into this
		// view.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true); // true：使用预设的viewport
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false); 
		adClose.setBackgroundResource(android.R.drawable.presence_offline);
		adClose.setImageDrawable(null);
		adView.setId(SDK_ADVIEW);
		webView.setId(SDK_WEBVIEW);
		adClose.setId(SDK_ADCLOSE);

		adView.setOnClickListener(this);
		webView.setOnClickListener(this);
		adClose.setOnClickListener(this);

		addView(adView);
		addView(webView);
		addView(adClose);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		adView.setLayoutParams(params);
		LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewParams);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams((int) (25*density), (int) (25*density));
		buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		buttonParams.rightMargin = (int) (10*density);
		adClose.setLayoutParams(buttonParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case SDK_ADVIEW:
			if(adViewBean != null){
				String[] ecs = adViewBean.getEc();
				L.f("ecs = " + ecs);
				AdViewUtils.onAdClickUpload(ecs);

				String clickUri = adViewBean.getAl();
				//行为类型(1:链接;2:下载)
				if(!TextUtils.isEmpty(clickUri)){
					int act = adViewBean.getAct();
					switch (act) {
					case 1:
						L.s("AdImageView.clickUri:"+clickUri);
						Intent i = new Intent(Intent.ACTION_VIEW);  
						i.setData(Uri.parse(clickUri));  
						context.startActivity(i);
						break;
					case 2:
						Log.e("food", "download uri = " + clickUri);
						downloadApk(clickUri);
						break;

					default:
						break;
					}
				}
			}
			if(onAdViewListener != null){
				onAdViewListener.onAdClick(adViewBean.getAdi());
			}
			break;
		case SDK_ADCLOSE:
			// GONE removes the frame from layout; only a later successful ad load in initAdView
			// sets it VISIBLE again.
			setVisibility(View.GONE);
			if(onAdViewListener != null){
				onAdViewListener.onAdClose();
			}
			break;
		case SDK_WEBVIEW:
			if(adViewBean != null){
				String[] ecs = adViewBean.getEc();
				L.f("ecs = " + ecs);
				AdViewUtils.onAdClickUpload(ecs);
			}
			break;

		default:
			break;
		}
	}

	
	
	@SuppressLint("NewApi")
	private void downloadApk(String apkUri) {
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	    Uri uri = Uri.parse(apkUri);
	    DownloadManager.Request request = new DownloadManager.Request(uri);
	    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
	    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + ".apk");
	    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    downloadManager.enqueue(request);
	}

	/**
	 * 设置广告信息
	 * @param adViewBean
	 */
	public void setAdViewBean(AdViewBean adViewBean){
		this.adViewBean = adViewBean;
	}
	/**
	 * 设置广告图片
	 * @param bitmap
	 */
	public void setAdImage(Bitmap bitmap){
		if(adView != null){
			adView.setImageBitmap(bitmap);
		}
		if(onAdViewListener != null){
			onAdViewListener.onAdShow(adViewBean.getAdi());
		}
	}

	/**
	 * 获取广告链接，并绑定数据
	 */
	public void initAdView(){
		// The callback runs on the worker thread from getAdResult, once for each ad in the
		// response, so a later ad replaces the bean and content set by an earlier one.
		AdViewUtils.getAdResult(context,new AdViewUtils.OnCallbackListener() {
			@Override
			public void onAdCallback(final AdViewBean adViewBean) {
				Log.e("food", "adviewbean = " + adViewBean);
				setAdViewBean(adViewBean);
				// Show tracking and the timed tasks start as soon as the bean arrives, before any
				// image or HTML is displayed.
				uploadShown();

				// Only the first image URL is used. at values other than 0 and 4 display nothing,
				// though tracking has already started.
				if(adViewBean.getAt() == 0 && adViewBean.getApi() != null){
					AdViewUtils.getBitmapResult(adViewBean.getApi()[0],new AdViewUtils.OnBitmapBackListener() {
						@Override
						public void onBitmapBack(final Bitmap bitmap) {
							if(bitmap != null){
								((Activity)context).runOnUiThread(new Runnable() {
									public void run() {
										// INVISIBLE hides the web view but keeps its layout, so
										// the image fills the frame on its own.
										webView.setVisibility(View.INVISIBLE);
										adView.setVisibility(View.VISIBLE);
										AdImageView.this.setVisibility(View.VISIBLE);
										setAdImage(bitmap);
									}
								});
							}
						}
					});
				}else if(adViewBean.getAt() == 4){
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Empty markup leaves the view's visibility and content unchanged.
							if(TextUtils.isEmpty(adViewBean.getXs())){
							}else{
								adView.setVisibility(View.INVISIBLE);
								webView.setVisibility(View.VISIBLE);
								L.s("xs = "+adViewBean.getXs());
								// The markup is passed as a string with a null base URL, so it is
								// not fetched from any address.
								webView.loadDataWithBaseURL(null, adViewBean.getXs(), "text/html", "UTF-8", null);
								AdImageView.this.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 上传广告数据
	 */
	public void uploadShown(){
		if(adViewBean != null){
			String adl = adViewBean.getAdl();
			if(!TextUtils.isEmpty(adl)){
				AdViewUtils.onAdShowUpload(adl);
			}
			L.f("adl = " + adl);
			Map<String, String[]> map = adViewBean.getEs();
			if(map != null){
				if(timer == null){
					timer = new Timer();
				}
				Set<String> set = map.keySet();
				for (String key : set) {
					if(TextUtils.isDigitsOnly(key)){
						int time = Integer.parseInt(key) * 1000;
						String[] es = map.get(key);
						L.f("es = " + es[0]);
						timer.schedule(new AdTimeTask(es), time);
					}
				}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling drops every pending tracking task. A cancelled Timer cannot accept new tasks,
		// hence the null, which lets uploadShown create a fresh one.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Reflects only this frame's own visibility flag, not which child is showing or whether the
	 * frame is on screen.
	 */
	public boolean isAdViewShown(){
		if(getVisibility() == View.VISIBLE)
		    return true;
		else
			return false;
	}
	
	/**
	 * Changes only the image's height; the web view keeps filling the frame.
	 */
	public void setAdHeight(int height){
		if(adView != null){
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,height);
			adView.setLayoutParams(params);
		}
	}
	
	/**
	 * Runs on the Timer's thread and requests each non-empty URL in turn through the blocking
	 * getResult, ignoring the responses.
	 */
	class AdTimeTask extends TimerTask{
		String[] es;
		public AdTimeTask(String[] es) {
			this.es  = es;
		}
		@Override
		public void run() {
			if(es != null){
				for (String ad : es) {
					if(!TextUtils.isEmpty(ad)){
						L.f("AdTimeTask ad = " + ad);
						AdViewUtils.getResult(ad);
					}
				}
			}
		}
		
	}

	public void setAdViewListener(OnAdViewListener onAdViewListener){
		this.onAdViewListener = onAdViewListener;
	}
	
	/**
	 * onAdShow and onAdClick receive the bean's adi value. onAdClose fires after the frame has
	 * been hidden.
	 */
	public interface OnAdViewListener{
		void onAdShow(String url);
		void onAdClick(String url);
		void onAdClose();
	}
}
