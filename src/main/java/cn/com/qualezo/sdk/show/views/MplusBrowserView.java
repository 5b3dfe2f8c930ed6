package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.qualezo.sdk.base.util.CipherHelper;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.show.ad.BaseController;
import cn.com.qualezo.sdk.show.base.BlowController;
import cn.com.qualezo.sdk.show.conListener.MplusBannerLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusFsLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusVideoLaunchListener;
import cn.com.qualezo.sdk.show.listener.BrowserListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;
import cn.com.qualezo.sdk.show.util.ResourceImageCache;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.MplusManager;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MplusBrowserView extends Activity implements DownloadListener {
    private static MplusBannerLaunchListener bannerListener;
    private static MplusFsLaunchListener fullscreenListener;
    private static MplusVideoLaunchListener videoListener;
    private String cameraFilePath;
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    private String downloadTrack;
    ImageButton forwardButton;
    FrameLayout rootFrame;
    private FrameLayout rootWebContainer;
    private ValueCallback<Uri> filePathCallback = null;
    private boolean transparent = true;
    int barHeight = 48;
    int buttonWidth = 48;
    int backgroundColor = -12303292;
    boolean hasError = false;
    boolean isClosing = false;
    int mode = 1;
    public static boolean openWeb = false;
    BlowController adHelper = null;
    static BrowserListener listener = null;
    FrameLayout customViewContainer = null;
    private FrameLayout webContainer = null;
    protected RelativeLayout contentLayout = null;
    public MplusWebView webView = null;
    LinearLayout navBar = null;
    LinearLayout toggleBar = null;
    Bitmap backIcon = null;
    Bitmap refreshIcon = null;
    Bitmap forwardIcon = null;
    Bitmap collapseIcon = null;
    Bitmap expandIcon = null;
    RelativeLayout bottomBar = null;
    ImageButton toggleButton = null;
    ImageButton backButton = null;
    ImageButton refreshButton = null;
    Drawable barBackground = null;
    String lastUrl = null;
    String pageTitle = null;
    MplusGifImageView loadingView = null;
    Handler handler = null;
    static MAdEntity adEntity = null;

    public static void setAdEntity(MAdEntity mAdEntity) {
        if (mAdEntity != null) {
            adEntity = mAdEntity;
        }
    }

    public static final void setBannerListener(MplusBannerLaunchListener mplusBannerLaunchListener) {
        bannerListener = mplusBannerLaunchListener;
    }

    public static final void setFullscreenListener(MplusFsLaunchListener mplusFsLaunchListener) {
        fullscreenListener = mplusFsLaunchListener;
    }

    public static final void setVideoListener(MplusVideoLaunchListener mplusVideoLaunchListener) {
        videoListener = mplusVideoLaunchListener;
    }

    public static void setListener(BrowserListener browserListener) {
        listener = browserListener;
    }

    private synchronized void openExternal(String str) {
        MplusDeviceActions.addShortcut(this, str);
    }

    static void dispatchOpenExternal(MplusBrowserView browserView, String str) {
        browserView.openExternal(str);
    }

    private void downloadFile(String str, String str2) {
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService("download");
            Uri parse = Uri.parse(str);
            DownloadManager.Request request = new DownloadManager.Request(parse);
            request.setAllowedNetworkTypes(3);
            request.setAllowedOverRoaming(false);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(str));
            request.setMimeType(mimeTypeFromExtension);
            request.setVisibleInDownloadsUi(true);
            boolean equals = Environment.getExternalStorageState().equals("mounted");
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String format = simpleDateFormat.format(date);
            String str3 = String.valueOf(format) + ".apk";
            if (str != null && str.lastIndexOf("/") != -1) {
                String substring = str.substring(str.lastIndexOf("/") + 1);
                if (substring != null && substring.length() > 0) {
                    if (!substring.toLowerCase().contains(".apk")) {
                        str3 = String.valueOf(substring) + format + ".apk";
                    } else {
                        str3 = substring.toLowerCase().replace(".apk", String.valueOf(format) + ".apk");
                    }
                }
            }
            if (equals) {
                if (str2 != null) {
                    str2 = new File(str2).getName();
                }
                if (str2 == null || str2.length() <= 0 || str2.equals(".") || str2.equals("..")) {
                    str2 = str3;
                }
                String obj = Environment.class.getField("DIRECTORY_DOWNLOADS").get(null).toString();
                if (obj.length() == 0) {
                    obj = String.valueOf(StreamUtil.getBasePath(this)) + "/download";
                }
                request.setDestinationInExternalPublicDir(obj, str2);
            }
            request.setTitle("下载应用");
            long enqueue = downloadManager.enqueue(request);
            if (this.downloadTrack != null && this.downloadTrack.length() > 0) {
                FileOutputStream openFileOutput = openFileOutput("mplus_download_" + simpleDateFormat.format(new Date()) + "_" + enqueue + ".txt", 0);
                openFileOutput.write(CipherHelper.encrypt(this.downloadTrack.getBytes()));
                openFileOutput.flush();
                openFileOutput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableHardwareAcceleration() {
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {
            getWindow().setFlags(16777216, 16777216);
        }
    }

    private String readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        String str = "";
        if (extras != null) {
            openWeb = extras.getBoolean("isopenweb");
            this.transparent = extras.getBoolean("istransparent");
            str = extras.getString("browserurl");
            this.downloadTrack = extras.getString("downloadtrack");
            if (openWeb) {
                BaseController.browserView = this;
            }
        }
        return str;
    }

    private void initLayout() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        this.hasError = false;
        this.isClosing = false;
        this.mode = 1;
        if (this.contentLayout == null) {
            this.contentLayout = new RelativeLayout(getApplicationContext());
            this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.rootFrame.addView(this.contentLayout);
            setContentView(this.rootFrame);
        }
        if (this.webView == null) {
            this.webView = new MplusWebView(this);
            if (this.transparent) {
                if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {
                    try {
                        Method method = this.webView.getClass().getMethod("setLayerType", Integer.TYPE, Paint.class);
                        method.invoke(this.webView, Integer.valueOf(View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class)), null);
                    } catch (Exception e) {
                    }
                }
                this.webView.setBackgroundColor(0);
            }
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(-1);
            this.webView.setScrollBarStyle(0);
            this.rootWebContainer = new FrameLayout(this);
            this.rootWebContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.customViewContainer = new FrameLayout(this);
            this.customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.customViewContainer.setVisibility(8);
            this.rootWebContainer.addView(this.customViewContainer);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.webContainer = new FrameLayout(this);
            this.webContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            linearLayout.addView(this.webContainer);
            this.webContainer.addView(this.webView);
            this.rootWebContainer.addView(linearLayout);
            this.contentLayout.addView(this.rootWebContainer);
            this.webView.setWebOldSdkListener(new BrowserJsListener(this));
            this.webView.setWebViewClient(new BrowserWebViewClient(this));
            this.webView.setWebChromeClient(new BrowserChromeClient(this));
            this.webView.setDownloadListener(this);
            this.webView.setOnTouchListener(new ZoomTouchListener(this));
        }
        int dpToPx = MraidHtmlUtil.dpToPx(this, 64);
        int dpToPx2 = MraidHtmlUtil.dpToPx(this, 64);
        if (this.loadingView == null) {
            this.loadingView = new MplusGifImageView(getApplicationContext());
            this.contentLayout.addView(this.loadingView);
            this.loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.loadingView.bringToFront();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx, dpToPx2);
        layoutParams.addRule(13);
        this.loadingView.setLayoutParams(layoutParams);
        this.loadingView.setGifSource(ResourceImageCache.openStream(getApplicationContext(), "mplus_loading.gif"));
    }

    final void createNavBar() {
        this.navBar = new LinearLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() - this.buttonWidth, this.barHeight);
        layoutParams.addRule(9);
        this.navBar.setLayoutParams(layoutParams);
        this.navBar.setGravity(17);
        this.navBar.setOrientation(0);
        this.navBar.setBackgroundColor(0);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, this.barHeight, 1.0f);
        final LinearLayout linearLayout = new LinearLayout(this);
        final LinearLayout linearLayout2 = new LinearLayout(this);
        final LinearLayout linearLayout3 = new LinearLayout(this);
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParams2);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout3.setLayoutParams(layoutParams2);
        linearLayout4.setLayoutParams(layoutParams2);
        linearLayout.setGravity(17);
        linearLayout2.setGravity(17);
        linearLayout3.setGravity(17);
        linearLayout4.setGravity(17);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(this.buttonWidth, this.barHeight);
        this.backButton = new ImageButton(this);
        this.forwardButton = new ImageButton(this);
        this.refreshButton = new ImageButton(this);
        this.backButton.setLayoutParams(layoutParams3);
        this.forwardButton.setLayoutParams(layoutParams3);
        this.refreshButton.setLayoutParams(layoutParams3);
        this.backButton.setImageBitmap(this.backIcon);
        this.forwardButton.setImageBitmap(this.forwardIcon);
        this.refreshButton.setImageBitmap(this.refreshIcon);
        this.backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.forwardButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.refreshButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.backButton.setBackgroundColor(0);
        this.forwardButton.setBackgroundColor(0);
        this.refreshButton.setBackgroundColor(0);
        linearLayout.addView(this.refreshButton);
        linearLayout2.addView(this.backButton);
        linearLayout3.addView(this.forwardButton);
        this.navBar.addView(linearLayout);
        this.navBar.addView(linearLayout2);
        this.navBar.addView(linearLayout3);
        this.navBar.addView(linearLayout4);
        this.backButton.setOnTouchListener(new BackTouchListener(this));
        this.forwardButton.setOnTouchListener(new ForwardTouchListener(this));
        this.refreshButton.setOnTouchListener(new RefreshTouchListener(this));
        this.toggleBar = new LinearLayout(this);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(this.buttonWidth, this.barHeight);
        layoutParams4.addRule(11);
        this.toggleBar.setLayoutParams(layoutParams4);
        this.toggleBar.setGravity(17);
        this.toggleBar.setBackgroundDrawable(this.barBackground);
        this.toggleButton = new ImageButton(this);
        this.toggleButton.setLayoutParams(layoutParams3);
        if (MplusManager.isExpanded()) {
            this.toggleButton.setImageBitmap(this.collapseIcon);
        } else {
            this.toggleButton.setImageBitmap(this.expandIcon);
        }
        this.toggleButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.toggleButton.setBackgroundColor(0);
        this.toggleBar.addView(this.toggleButton);
        this.bottomBar = new RelativeLayout(this);
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-2, this.barHeight);
        layoutParams5.gravity = 80;
        this.bottomBar.setLayoutParams(layoutParams5);
        if (MplusManager.isExpended()) {
            this.bottomBar.addView(this.navBar);
            this.toggleBar.setBackgroundColor(0);
            if (this.barBackground != null) {
                this.bottomBar.setBackgroundDrawable(this.barBackground);
            }
        }
        this.toggleButton.setOnClickListener(new ToggleClickListener(this));
        this.bottomBar.addView(this.toggleBar);
        this.rootFrame.addView(this.bottomBar);
    }

    final void closeBrowser() {
        MLogUtil.addLog("closeAdBrowserView");
        releaseResources();
        finish();
    }

    private void releaseResources() {
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.clearCache(false);
            this.contentLayout.removeView(this.webView);
            this.webView.clearHistory();
            this.webView.freeMemory();
            this.webView = null;
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(8);
            this.loadingView.stopGif();
            this.loadingView = null;
        }
        if (this.customView != null) {
            this.customView.setVisibility(8);
            this.customViewContainer.removeView(this.customView);
            this.customView = null;
            this.customViewContainer.setVisibility(8);
            this.customViewCallback.onCustomViewHidden();
        }
        try {
            if (bannerListener != null) {
                bannerListener.onBrowserClosed();
            }
            if (fullscreenListener != null) {
                fullscreenListener.onLaunchLoaded();
            }
            if (videoListener != null) {
                videoListener.onVideoPause();
            }
            bannerListener = null;
            fullscreenListener = null;
            videoListener = null;
            if (openWeb) {
                BaseController.browserView = null;
            }
            adEntity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int i, int i2, Intent intent) {
        Uri uri;
        if (i == 1 && this.filePathCallback != null) {
            if (intent == null || i2 != -1) {
                uri = null;
            } else {
                uri = intent.getData();
            }
            if (uri == null && intent == null && i2 == -1) {
                File file = new File(this.cameraFilePath);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                }
            }
            this.filePathCallback.onReceiveValue(uri);
            this.filePathCallback = null;
        }
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        initLayout();
        if (this.loadingView != null) {
            this.loadingView.setVisibility(8);
            this.loadingView.stopGif();
            this.loadingView = null;
        }
        this.rootFrame.removeView(this.bottomBar);
        createNavBar();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        enableHardwareAcceleration();
        requestWindowFeature(1);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float f = displayMetrics.density;
        this.barHeight = (int) (this.barHeight * f);
        this.buttonWidth = (int) (this.buttonWidth * f);
        MLogUtil.addLog("AdBrowserView onCreate");
        String readIntentExtras = readIntentExtras();
        if (bannerListener != null) {
            bannerListener.onBrowserOpened();
        }
        if (fullscreenListener != null) {
            fullscreenListener.onLaunchStart();
        }
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
        if (this.rootFrame == null) {
            this.rootFrame = new FrameLayout(this);
            this.rootFrame.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        }
        this.handler = new BrowserMessageHandler(this);
        new ImageLoadThread(this).start();
        initLayout();
        this.webView.loadUrl(readIntentExtras);
        MLogUtil.addLog(readIntentExtras);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        MLogUtil.addLog("adBrowseview onDestroy");
        if (this.adHelper != null) {
            this.adHelper.release();
            this.adHelper = null;
        }
        if (this.backIcon != null && !this.backIcon.isRecycled()) {
            this.backIcon.recycle();
            this.backIcon = null;
        }
        if (this.refreshIcon != null && !this.refreshIcon.isRecycled()) {
            this.refreshIcon.recycle();
            this.refreshIcon = null;
        }
        if (this.forwardIcon != null && !this.forwardIcon.isRecycled()) {
            this.forwardIcon.recycle();
            this.forwardIcon = null;
        }
        if (this.collapseIcon != null && !this.collapseIcon.isRecycled()) {
            this.collapseIcon.recycle();
            this.collapseIcon = null;
        }
        if (this.expandIcon != null && !this.expandIcon.isRecycled()) {
            this.expandIcon.recycle();
            this.expandIcon = null;
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(8);
            this.loadingView.stopGif();
            this.loadingView = null;
        }
    }

    @Override // android.webkit.DownloadListener
    public void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        try {
            MLogUtil.addLog("onDownloadStart");
            int intValue = Integer.valueOf(Build.VERSION.SDK_INT).intValue();
            // APKs go through DownloadManager when possible; anything else opens in an external viewer
            if ((this.webView.getUrl() != null && (this.webView.getUrl() == null || !this.webView.getUrl().toLowerCase().endsWith("apk")) && (str == null || !str.toLowerCase().endsWith("apk"))) || intValue < 9 || !str4.equalsIgnoreCase("application/vnd.android.package-archive") || !Environment.getExternalStorageState().equals("mounted")) {
                Uri parse = Uri.parse(str);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                intent.addFlags(268435456);
                if (str4.equalsIgnoreCase("video/mp4")) {
                    intent.setDataAndType(parse, str4);
                }
                startActivity(intent);
            } else {
                downloadFile(str, str3);
            }
            if ((this.webView.getUrl() != null && this.webView.getUrl().toLowerCase().endsWith("apk")) || (str != null && str.toLowerCase().endsWith("apk"))) {
                closeBrowser();
            }
        } catch (Exception e) {
            MLogUtil.addErrorLog(e.getMessage());
        }
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        if (this.webView == null || !this.webView.canGoBack()) {
            closeBrowser();
            return true;
        }
        this.webView.goBack();
        return true;
    }
}
