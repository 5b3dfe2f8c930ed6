/*
 * Shows a full-screen ad dialog. onCreate measures the screen, saves the window attributes, and
 * builds a root layout holding a web view that loads the material's HTML, with a skip label in the
 * top-right corner. The countdown timer is created in onCreate but only started by AdWebViewClient
 * once the page has loaded; each tick rewrites skipSeconds and the label, and on finish the dialog
 * dismisses itself. dismiss tears down the overlay, views and web view and restores the window.
 * Detaching then stops the timer and reports a click if seconds remained.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.base.BlowController;
import cn.com.qualezo.sdk.show.conListener.MplusFsLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusFsTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

public class SkipAdDialog  extends AdDialog2{
    private android.widget.RelativeLayout.LayoutParams webParams;
    private RelativeLayout rootLayout;
    /**
     * Read by onCreate for the timer total and by setupSkipButton for the first label, so
     * setSkipSeconds only takes effect if called before the dialog is shown; a value above zero at
     * detach means the countdown had not finished.
     */
    int skipSeconds = 5;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * dialog.
     */
    private Handler handler = new WebMessageHandler(this);

    /**
     * Filled by computeScale; both stay 0 when the material lacks a width or height.
     */
    private int webWidth;
    private int webHeight; 
    TextView skipText;
    
    /**
     * Created in onCreate only if still null, started by AdWebViewClient, and stopped and nulled
     * by releaseFsTimer.
     */
    TickTimer fsTimer;
    
    MplusWebViewLoadedListener loadedListener;
    MplusOnTouchListener touchListener;
    private MplusFsLaunchListener launchListener;
    MplusFsTrackListener trackListener;
    private BlowController overlay;

    public SkipAdDialog(Context context, MMaterial material)
    {
    	super(context,material);
        // Created eagerly so that setOldSdkListener and loadScript can configure the web view
        // before the dialog is shown.
        webView = new MplusWebView(context);
    }

    /**
     * Paints a rounded background with 16px corners, filled with light grey at alpha 127 of 255,
     * with a 1px stroke in the same colour.
     */
    private void applyButtonStyle(View view)
    {
        int main;
        int stroke;
     
        main = Color.argb(127, 220, 220, 220);
        stroke = Color.argb(127, 220, 220, 220);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(stroke);
        shape.setCornerRadius(16);
        shape.setStroke(1, main);

        view.setBackgroundDrawable(shape);
    }

    private void setupWebView()
    {
        if (webView == null) {
            webView = new MplusWebView(context);
        }
        
        // Build.VERSION.SDK is parsed as a number; on API 11 and up the software layer type is set
        // through reflection, and any failure leaves the default layer in place.
        if(Integer.valueOf(Build.VERSION.SDK) >= 11 ){
			  try {
				  	  Method method=webView.getClass().getMethod("setLayerType", new Class[] {int.class, Paint.class});
				  	  Field field=View.class.getField("LAYER_TYPE_SOFTWARE");				  	   
					  method.invoke(webView, field.getInt(View.class), null);			
				} catch (Exception e) {
					
				}
	  }
        
        
        if (material!= null) {
        	
        	if(material.ismTransparent()){
        		webView.setBackgroundColor(0x00000000);
        	}
        	
            // JavaScript is enabled only for MRAID material, and the transparency flag is passed
            // on to the web view.
            webView.setJsEnabled(material.ismMraid());
            webView.setTransparent(material.ismTransparent());
             
        }
        
        
        // computeScale must run before webParams is built, because it fills webWidth and
        // webHeight.
        int scale = computeScale();
	    try {
			// Initial scale is applied only below API 19; a non-numeric SDK string is caught and
			// skips it.
			if(Integer.valueOf(Build.VERSION.SDK)<19){
				 webView.setInitialScale(scale);  
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        webView.setExpandable(false);
        // This client starts fsTimer on page finish, so the countdown waits for the HTML to load.
        webView.setWebViewClient(new AdWebViewClient(this));
        webView.setOnTouchListener(new WebTouchListener(this));

        webParams = new RelativeLayout.LayoutParams(webWidth, webHeight);
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(webParams);
        rootLayout.addView(webView);
        String html = material.getcHtmlData();
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void setupSkipButton() {
        skipText = new TextView(context);
        applyButtonStyle(skipText);
        skipText.setPadding(4, 4, 4, 4);
        skipText.setTextColor(Color.WHITE);
        skipText.setText(" 跳过广告 ");
        // Label format is the text followed by the current seconds, the same format
        // AdCountDownTimer.onTick writes on each tick.
        skipText.append((new StringBuilder()).append(skipSeconds).append(" ").toString());
        // Tapping the label dismisses the dialog.
        skipText.setOnClickListener(new SkipClickListener(this));

        // The button sits top-right with a 20px right margin.
        android.widget.RelativeLayout.LayoutParams skipParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        skipParams.rightMargin = 20;
        skipText.setLayoutParams(skipParams);
        rootLayout.addView(skipText);
    }

    /**
     * 计算缩放
     * 
     * @return
     */
    private int computeScale() {
        // Fits the material's aspect ratio into the area measured in onCreate, where height holds
        // the display width and width holds the display height less the top inset. Example:
        // display 1080 by 1800, material 540 by 960: w = 1080, h = 1920, clamped to 1800;
        // 1080*960/540 = 1920 is not below 1800, so webWidth = 1800*540/960 = 1012 (integer
        // division), webHeight = 1800, and scale = 1012/540 = 1.874, formatted as 1.87, giving
        // 187.
        int sw = 0;
        int sh = 0;

        if (material.getWidth() != 0) {
            sw = material.getWidth();
        }

        if (material.getHeight() != 0) {
            sh = material.getHeight();
        }

        int scale = 1;
        // If either material dimension is zero, scale stays 1 and the web size fields are left
        // untouched.
        if (sw != 0 && sh != 0) {
            int w = height;
            int h = (height * sh) / sw;

            if (w > height) {
                w = height;
            }

            if (h > width) {
                h = width;
            }

            webWidth = w;
            webHeight = h;

            // Shrinks whichever side overflows so that the material's ratio is kept.
            if ((w * sh / sw) < h) {
                webHeight = (w * sh / sw);
            } else {
                webWidth = (h * sw / sh);
            }

            try {
				// Locale.US forces a '.' decimal point so Double.valueOf parses it under any
				// default locale; rounding to two decimals and multiplying by 100 gives a
				// percentage.
				scale = (int) (Double.valueOf(String.format(Locale.US, "%.2f", webWidth / (sw + 0.0))) * 100);
			} catch (NumberFormatException e) {
				MLogUtil.addErrorLog("scale error =" + e.getMessage());
				scale = 1 * 100;
			}
        }

        return scale;
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.startSensor();
        }
    }

    public void setSkipSeconds(int time) {
        this.skipSeconds = time;
    }

    public void setLaunchListener(MplusFsLaunchListener listener) {
        launchListener = listener;
    }

    public void setTrackListener(MplusFsTrackListener listener) {
        trackListener = listener;
    }

    public void setTouchListener(MplusOnTouchListener listener) {
        touchListener = listener;
    }

    public void setLoadedListener(MplusWebViewLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOldSdkListener(MplusWebOldSdkListener listener) {
        if (webView != null) {
            webView.setWebOldSdkListener(listener);
        }
    }

    public void loadScript(String url) {
        if (webView != null && url != null) {
            webView.setSourceUrl(url);
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.stopSensor();
        }
    }

    /**
     * Message 0 makes WebMessageHandler call bindWebView; message 1 in stopPlayback calls
     * loadSdkInfo. Both do nothing once dismiss has destroyed the web view.
     */
    public void startPlayback() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void stopPlayback() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void showOverlay() {
        // Created lazily and reused until hideOverlay nulls it; if createWebHandler returns null,
        // nothing is started.
        if (overlay == null) {
            overlay = MplusDeviceActions.createWebHandler(context, webView);
        }

        if (overlay != null) {
            overlay.start();
        }
    }

    public void hideOverlay() {
        if (overlay != null) {
        	overlay.stop();
            overlay = null;
        }
    }

    /**
     * After this, parseFs and resumeFs do nothing because fsTimer is null.
     */
    public void releaseFsTimer() {
        if (fsTimer != null) {
            fsTimer.stop();
            fsTimer = null;
        }
    }

    public void parseFs() {
        if (fsTimer != null) {
            MLogUtil.addLog((new StringBuilder()).append("fs parse").toString());
            fsTimer.pause();
        }
    }

    public void resumeFs() {
        if (fsTimer != null) {
            MLogUtil.addLog((new StringBuilder()).append("fs resume").toString());
            fsTimer.resume();
        }
    }

    public void dismiss() {
        hideOverlay();
        // rootLayout is only set in onCreate, so dismiss expects the dialog to have been created.
        // The overlay is stopped before the web view it was built on is destroyed, and the web
        // view is nulled so that later handler messages skip it.
        rootLayout.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        // Restores the attributes copied in onCreate before dimAmount was zeroed.
        if (windowParams != null) {
            getWindow().setAttributes(windowParams);
        }

        if(launchListener != null)
            launchListener.onLaunchEnd();
        super.dismiss();
    }

    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable cd = new ColorDrawable(0xff000000);
        getWindow().setBackgroundDrawable(cd);
        // Built once, for a total of skipSeconds * 1000 ms ticking every second; e.g. 5 gives 5000
        // ms.
        if (fsTimer == null)
            fsTimer = new AdCountDownTimer(this, skipSeconds * 1000, 1000L);
        displayMetrics = context.getResources().getDisplayMetrics();
        Rect visibleFrame= new Rect();//创建一个Rect实例
		// The top of the visible frame is taken from the Activity's decor if there is one,
		// otherwise from this dialog's own decor.
		if(context instanceof Activity){
			Window window= ((Activity)context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		}else{
			getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);//context不是activity时，默认去掉状态栏的高度
		}
        
        // height takes the display width and width takes the display height minus the top inset;
        // computeScale reads them in that sense.
        height = displayMetrics.widthPixels;
        width  = displayMetrics.heightPixels - visibleFrame.top;

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        Window w = getWindow();
        WindowManager.LayoutParams wlp = w.getAttributes();
        // Copied before dimAmount is zeroed, so dismiss can put the original attributes back.
        windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(wlp);
        wlp.dimAmount = 0.0F;
        w.setAttributes(wlp);
        // The web view is added before the skip label, so the label, as the later RelativeLayout
        // child, draws on top of it.
        setupWebView();
        setupSkipButton();
    }

    public void onDetachedFromWindow() {
        // The timer is stopped first so that no tick or finish arrives after detach. skipSeconds
        // above zero means the countdown had not ended (e.g. skip was tapped) and is reported as a
        // click; a finished timer has already set it to 0.
        releaseFsTimer();
        if(skipSeconds > 0 && trackListener != null)
            trackListener.trackFsClicked();
        super.onDetachedFromWindow();
    }
}
