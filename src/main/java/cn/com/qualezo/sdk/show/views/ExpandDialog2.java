/*
 * Dialog that fills the window with an interstitial creative: a web view centred in a
 * RelativeLayout, with an image close button at the top right. onCreate measures the visible
 * screen, saves the window attributes and builds the web view and a hidden close button. When the
 * page loads, ExpandLoadedListener parses expandProperties and shows the button unless the
 * creative uses its own close control. The close button and the back key both run
 * expandProperties.pendingTask, which is MraidCloseTask for MRAID material and DismissTask
 * otherwise. dismiss stops the overlay, destroys the web view, restores the saved window
 * attributes and notifies the launch listener.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.base.BlowController;
import cn.com.qualezo.sdk.show.conListener.MplusItstLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusItstTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.listener.MplusMraidInterface;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.EXPAND_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.PLACEMENT_TYPES;
import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * Interstitial dialog that shows a creative in a web view, with a close
 * button that is shown unless the creative uses its own close control.
 */
public class ExpandDialog2 extends AdDialog2 {
    private RelativeLayout rootLayout;

    /**
     * These are set by computeScale before setupWebView builds the web view's layout params from
     * them. They stay 0 when the material lacks a width or height.
     */
    private int webWidth = 0;
    private int webHeight = 0;
    /**
     * Minimum close button size in pixels, scaled by screen density in onCreate.
     */
    private int closeButtonMinHeight = 50;
    private int closeButtonMinWidth = 50;
    ImageView closeButton;
    private RelativeLayout.LayoutParams closeLayoutParams;
    private RelativeLayout.LayoutParams webLayoutParams;

    /**
     * Sends message 0 for resume and 1 for pause to ExpandHandler.
     */
    private Handler messageHandler;

    private MplusItstLaunchListener launchListener;
    private MplusItstTrackListener trackListener;
    MplusOnTouchListener touchListener;
    MplusWebViewLoadedListener loadedListener;
    /**
     * Null until the web view finishes loading and ExpandLoadedListener stores the parsed
     * properties.
     */
    AdStateHolder expandProperties;
    private BlowController overlay;

    /**
     * Creates a new dialog for the given material.
     * 
     * @param context
     *            Context hosting the dialog.
     * @param material
     *            Material to be displayed.
     */
    public ExpandDialog2(Context context, MMaterial material) {
        super(context, material);
        messageHandler = new ExpandHandler(this);// 响应handler事件
        // The web view is created here so setOldSdkListener and loadContent reach it before
        // onCreate. setupWebView reuses this instance.
        webView = new MplusWebView(context);
    }

    @SuppressWarnings("deprecation")
    private void setupWebView() {
        if (webView == null) {
            webView = new MplusWebView(context);
        }

        // computeScale must run before the layout params below, because it sets webWidth and
        // webHeight.
        int scale = computeScale();
        try {
            // The initial scale is applied only below API 19, parsed from the SDK string.
            if (Integer.valueOf(Build.VERSION.SDK) < 19) {
                webView.setInitialScale(scale);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        webView.setExpandable(false);

        MLogUtil.addLog("scale ==" + scale);
        if (material != null) {
            if (material.ismTransparent()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            // JavaScript is enabled only for MRAID material.
            webView.setJsEnabled(material.ismMraid());
            webView.setTransparent(material.ismTransparent());
            webView.setPlacementType(MplusEnumUtil.PLACEMENT_TYPES.interstitial);
        }
        // trackListener is copied now, so setTrackListener must be called before the dialog is
        // created. loadedListener and touchListener are read through the wrappers at event time
        // instead.
        webView.setItstTrackListener(trackListener);
        webView.setLoadedListener(new ExpandLoadedListener(this));
        webView.setOnTouchListener(new ExpandTouchListener(this));

        if(material.ismMraid()){
            // MRAID material links the web view's track hub back to this dialog.
            webView.getTrackHub().setInterstitialDialog(this);
        }
        // The web view gets the computed webWidth by webHeight size and is centred in the root
        // layout.
        webLayoutParams = new RelativeLayout.LayoutParams(webWidth, webHeight);
        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(webLayoutParams);
        rootLayout.addView(webView);

        String html = material.getcHtmlData();
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void setupCloseButton() {
        // The button is added after the web view, so it draws above it. It starts GONE and
        // ExpandLoadedListener makes it visible.
        closeButton = new ImageView(context);
        setupCloseLayout();
        closeButton.setMinimumHeight(closeButtonMinHeight);
        closeButton.setMinimumWidth(closeButtonMinWidth);

        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new ExpandCloseListener(this));
        if (closeButton != null) {
            closeButton.setLayoutParams(closeLayoutParams);
            closeButton.setVisibility(View.GONE);// 默认不显示
            rootLayout.addView(closeButton);
        }
    }

    protected void setupCloseLayout() {
        // Wraps its content and is anchored to the parent's top-right corner.
        closeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.TRUE);
    }

    /**
     * 设置webview 展现数据html数据的scale值，同时设置webview的展现宽高
     */
    private int computeScale() {
        // Without material the scale is 100. Without a width or height it is 1, and the web size
        // fields keep their previous values.
        int scale = 100;
        int actualWidth = 0, actualHeight = 0;
        if (material != null) {
            if (material.getWidth() != 0) {
                actualWidth = material.getWidth();
            }
            if (material.getHeight() != 0) {
                actualHeight = material.getHeight();
            }
            if (actualWidth == 0 || actualHeight == 0) {
                scale = 1;
            } else {
                // this.height holds the horizontal extent and this.width the vertical one, as set
                // in onCreate. The width therefore starts at the full horizontal extent, and the
                // height follows the material's aspect ratio.
                int expectedWidth = this.height;
                int expectedHeight = this.height * actualHeight / actualWidth;

                if (expectedWidth > this.height) {
                    expectedWidth = this.height;
                }

                // Example: for material 320x480 on a 1080 by 1200 area, the height 1080*480/320 =
                // 1620 is capped to 1200.
                if (expectedHeight > this.width) {
                    expectedHeight = this.width;
                }

                this.webWidth = expectedWidth;
                this.webHeight = expectedHeight;
                // Whichever side is tighter wins. In the example, 1620 is not below 1200, so the
                // width becomes 1200*320/480 = 800, giving a web area of 800 by 1200.
                if (expectedWidth * actualHeight / actualWidth < expectedHeight) {
                    expectedHeight = expectedWidth * actualHeight / actualWidth;
                    this.webHeight = expectedHeight;
                } else {
                    expectedWidth = expectedHeight * actualWidth / actualHeight;
                    this.webWidth = expectedWidth;
                }

                try {
                    // The ratio goes through two decimals before the percent is taken. 800/320 =
                    // 2.50 gives a scale of 250.
                    String scaleText = String.format(Locale.US, "%.2f", (double) expectedWidth
                            / actualWidth);// double计算有误差
                    scale = (int) (Double.valueOf(scaleText) * 100);
                } catch (NumberFormatException nfe) {
                    MLogUtil.addErrorLog("scale error =" + nfe.getMessage());
                    scale = 100;
                }
            }
        }
        return scale;
    }

    public synchronized AdStateHolder parseExpandProperties(Bundle bundle) {
        // Returns null until onCreate has set displayMetrics.
        if (displayMetrics == null) {
            return null;
        }
        Integer width = displayMetrics.widthPixels;
        Integer height = displayMetrics.heightPixels;
        // Defaults are the full screen size and no custom close.
        Boolean useCustomClose = false;
        try {
            String value = null;
            // For non-MRAID material the bundle is null. The resulting exception is caught and
            // logged, so the defaults stay. A bad number keeps any values read before it and skips
            // the rest.
            value = bundle.getString(MplusMraidInterface
                    .get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.width));
            if (value != null)
                width = Integer.parseInt(value);
            value = bundle.getString(MplusMraidInterface
                    .get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.height));
            if (value != null)
                height = Integer.parseInt(value);
            value = bundle.getString(MplusMraidInterface
                    .get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.useCustomClose));
            if (value != null && value.equalsIgnoreCase("true")) {
                useCustomClose = true;
            }
        } catch (Exception e) {
            MLogUtil.addErrorLog("itst 未取到properties");
        }

        // Validate the values
        if (!(width >= 0 && width <= displayMetrics.widthPixels)) {
            width = displayMetrics.widthPixels;
        }
        if (!(height >= 0 && height <= displayMetrics.heightPixels)) {
            height = displayMetrics.heightPixels;
        }

        AdStateHolder properties = new AdStateHolder();
        properties.useCustomClose = useCustomClose;
        properties.height = height;
        properties.width = width;
        // The close task depends on the material: MRAID material closes through the page's MRAID
        // interface, other material dismisses the dialog directly.
        if(material.ismMraid()){
            properties.pendingTask = new MraidCloseTask(this);
        }else{
            properties.pendingTask = new DismissTask(this);
        }
        return properties;
    }

    public void pauseWebView() {
        // Calls startSensor on the web view. This is a no-op once dismiss has destroyed and
        // cleared it.
        if (webView != null)
            webView.startSensor();
    }

    public void setLaunchListener(MplusItstLaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    public void setTrackListener(MplusItstTrackListener trackListener) {
        // Must be set before onCreate, because setupWebView copies the listener into the web view.
        this.trackListener = trackListener;
    }

    public void setTouchListener(MplusOnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setLoadedListener(MplusWebViewLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    public void setOldSdkListener(MplusWebOldSdkListener listener) {
        // Only reaches the current web view, so it has no effect after dismiss.
        if (webView != null) {
            webView.setWebOldSdkListener(listener);
        }
    }

    public void loadContent(String siteId) {
        // Sets siteId as the web view's source URL. A null siteId is ignored.
        if (webView != null && siteId != null)
            webView.setSourceUrl(siteId);
    }

    public void resumeWebView() {
        // Calls stopSensor on the web view, if it still exists.
        if (webView != null)
            webView.stopSensor();
    }

    /**
     * 响应广告恢复
     */
    public void postResume() {
        if (messageHandler != null) {
            // ExpandHandler turns message 0 into bindWebView on the handler's looper thread.
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 响应广告挂起
     */
    public void postPause() {
        if (messageHandler != null) {
            // ExpandHandler turns message 1 into loadSdkInfo.
            messageHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void dismiss() {
        // The overlay is stopped first, because it was created around the web view destroyed just
        // below.
        hideOverlay();

        rootLayout.removeAllViews();
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        // Restores the attributes saved in onCreate, undoing the zero dim amount.
        if (windowParams != null)
            getWindow().setAttributes(windowParams);
        if (launchListener != null) {
            // The launch listener is told before the dialog itself is dismissed.
            launchListener.onItstLaunch();
        }

        super.dismiss();
    }

    public void showOverlay() {
        // Lazily create the overlay so we don't waste memory if it is never
        // used.
        if (overlay == null) {
            // createWebHandler may return null, in which case nothing starts. A later call tries
            // to create the overlay again.
            overlay = MplusDeviceActions.createWebHandler(context, webView);
        }
        if (overlay != null) {
            overlay.start();
        }
    }

    public void hideOverlay() {
        if (overlay != null) {
            overlay.stop();
            // Dropping the reference means the next showOverlay builds a fresh overlay.
            overlay = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable back = new ColorDrawable(0xFF000000);
        getWindow().setBackgroundDrawable(back);// 设置布局背景

        // 启用硬件加速
        if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        displayMetrics = context.getResources().getDisplayMetrics();

        Rect rect = new Rect();
        // The visible frame comes from the hosting activity's window when possible. Its top is
        // subtracted from the screen height below.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(rect);
        } else {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }

        // The 50 px minimum is scaled by density: 1.5 gives 75; 3.0 gives 150.
        float scale = displayMetrics.density;
        closeButtonMinHeight *= scale;
        closeButtonMinWidth *= scale;

        // The fields are assigned crosswise: height gets the screen width, and width gets the
        // screen height minus rect.top. computeScale reads them the same way.
        height = displayMetrics.widthPixels;
        width = displayMetrics.heightPixels - rect.top;

        MLogUtil.addLog("rect.top = " + rect.top + " mScreenWidth = " + height
                + "mScreenHeight = " + width);

        rootLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        setContentView(rootLayout);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A copy of the attributes is taken before the dim amount is changed, so dismiss can
        // restore the earlier state.
        windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(wlp);// 保存之前状态
        // 设置黑暗区域的遮罩比例
        wlp.dimAmount = 0;
        window.setAttributes(wlp);

        // The web view is set up before the close button so the button is the later child and
        // draws on top.
        setupWebView();
        setupCloseButton();
    }

    @Override
    public void onDetachedFromWindow() {
        // Fires on every detach, whatever closed the dialog.
        if (trackListener != null) {
            trackListener.trackCustomClose();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back runs the pending close task. The event still goes to super afterwards, so the
            // default back handling also applies.
            if (expandProperties != null) {
                Runnable pendingTask = expandProperties.pendingTask;
                if (pendingTask != null) {
                    pendingTask.run();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
