/*
 * Activity that shows an ad's landing page in a full-screen web view and reports its lifecycle to
 * listeners held in static fields. onCreate reads the intent extras, fires the listeners' start
 * callbacks, builds the views through initLayout and loads the URL; createNavBar adds the bottom
 * bar of back, forward, refresh and toggle buttons. onDownloadStart either hands a link to another
 * app or downloads an APK through DownloadManager. Closing, by the back key or closeBrowser, tears
 * down the web view, fires the close callbacks and clears the static state, so each static
 * registration covers one browser session.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
    /**
     * Set before the activity starts. onCreate calls their start methods, and releaseResources
     * calls their close methods and then nulls them.
     */
    private static MplusBannerLaunchListener bannerListener;
    private static MplusFsLaunchListener fullscreenListener;
    private static MplusVideoLaunchListener videoListener;
    /**
     * Read by onActivityResult when a capture returns RESULT_OK with no intent data. It must be
     * set before that result arrives, because new File(null) throws.
     */
    private String cameraFilePath;
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Copied from the "downloadtrack" extra. When it is non-empty, downloadFile writes it
     * encrypted to a private file named after the download id.
     */
    private String downloadTrack;
    ImageButton forwardButton;
    FrameLayout rootFrame;
    private FrameLayout rootWebContainer;
    /**
     * Pending file-chooser callback. onActivityResult delivers one value to it and clears it.
     */
    private ValueCallback<Uri> filePathCallback = null;
    /**
     * readIntentExtras overwrites this default. getBoolean returns false for a missing key, so any
     * extras bundle without "istransparent" turns transparency off.
     */
    private boolean transparent = true;
    /**
     * Given in dp; onCreate multiplies both by screen density, so 48 at density 2.0 becomes 96 px.
     */
    int barHeight = 48;
    int buttonWidth = 48;
    int backgroundColor = Color.DKGRAY;
    /**
     * These three are reset to false, false and 1 by every initLayout call.
     */
    boolean firstImageFound = false;
    boolean scriptInjected = false;
    int pendingLoads = 1;
    /**
     * Static and shared by all instances. When true, the instance registers itself in
     * BaseController.browserView, and releaseResources clears it.
     */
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
    String firstImageUrl = null;
    String touchIconUrl = null;
    MplusGifImageView loadingView = null;
    Handler handler = null;
    static MAdEntity adEntity = null;

    /**
     * Null is ignored here, so only releaseResources can reset the entity to null.
     */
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

    private synchronized void addShortcut(String jsonData) {
        MplusDeviceActions.addShortcut(this, jsonData);
    }

    /**
     * Static entry point that lets other classes in this package reach the synchronized private
     * addShortcut.
     */
    static void dispatchAddShortcut(MplusBrowserView browserView, String jsonData) {
        browserView.addShortcut(jsonData);
    }

    /**
     * Queues an APK download with DownloadManager. fileName is the content-disposition header
     * passed by onDownloadStart.
     */
    private void downloadFile(String url, String fileName) {
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService("download");
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(3);
            request.setAllowedOverRoaming(false);
            // Derived from the URL's extension; it is null when the extension is unknown.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(mimeType);
            request.setVisibleInDownloadsUi(true);
            boolean storageMounted = Environment.getExternalStorageState().equals("mounted");
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = simpleDateFormat.format(date);
            // Default name when the URL gives none. A URL ending "/setup" becomes "setup" +
            // timestamp + ".apk". One ending "/Game.APK" is lowercased and becomes "game" +
            // timestamp + ".apk", and every ".apk" occurrence in the name is replaced.
            String defaultFileName = String.valueOf(timestamp) + ".apk";
            if (url != null && url.lastIndexOf("/") != -1) {
                String urlFileName = url.substring(url.lastIndexOf("/") + 1);
                if (urlFileName != null && urlFileName.length() > 0) {
                    if (!urlFileName.toLowerCase().contains(".apk")) {
                        defaultFileName = String.valueOf(urlFileName) + timestamp + ".apk";
                    } else {
                        defaultFileName = urlFileName.toLowerCase().replace(".apk", String.valueOf(timestamp) + ".apk");
                    }
                }
            }
            // A destination is set only when external storage is mounted; otherwise
            // DownloadManager picks its own location.
            if (storageMounted) {
                if (fileName != null) {
                    // getName keeps only the last path part, so "a/b/c.apk" becomes "c.apk". An
                    // empty result, "." or ".." falls back to the default name.
                    fileName = new File(fileName).getName();
                }
                if (fileName == null || fileName.length() <= 0 || fileName.equals(".") || fileName.equals("..")) {
                    fileName = defaultFileName;
                }
                // Read by reflection. Any failure here jumps to the catch, so nothing is enqueued.
                String downloadDir = Environment.class.getField("DIRECTORY_DOWNLOADS").get(null).toString();
                if (downloadDir.length() == 0) {
                    downloadDir = String.valueOf(StreamUtil.getBasePath(this)) + "/download";
                }
                request.setDestinationInExternalPublicDir(downloadDir, fileName);
            }
            request.setTitle("下载应用");
            // The returned id becomes part of the tracking file's name below.
            long downloadId = downloadManager.enqueue(request);
            if (this.downloadTrack != null && this.downloadTrack.length() > 0) {
                // Written only after enqueue succeeds, so each tracking file matches a queued
                // download.
                FileOutputStream trackFile = openFileOutput("mplus_download_" + simpleDateFormat.format(new Date()) + "_" + downloadId + ".txt", Context.MODE_PRIVATE);
                trackFile.write(CipherHelper.encrypt(this.downloadTrack.getBytes()));
                trackFile.flush();
                trackFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any content is set, because the window flag applies to views created
     * afterwards.
     */
    private void enableHardwareAcceleration() {
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Returns an empty URL when the intent has no extras, and leaves openWeb and transparent
     * unchanged in that case.
     */
    private String readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        String url = "";
        if (extras != null) {
            openWeb = extras.getBoolean("isopenweb");
            this.transparent = extras.getBoolean("istransparent");
            url = extras.getString("browserurl");
            this.downloadTrack = extras.getString("downloadtrack");
            if (openWeb) {
                BaseController.browserView = this;
            }
        }
        return url;
    }

    /**
     * Called from onCreate and onConfigurationChanged. The null checks create each view only once,
     * so later calls just reset the load flags and reapply the loading view's size and image.
     * rootFrame must already exist. The web view sits in webContainer inside rootWebContainer,
     * next to a hidden container for full-screen custom views, and all of this sits in
     * contentLayout.
     */
    private void initLayout() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        this.firstImageFound = false;
        this.scriptInjected = false;
        this.pendingLoads = 1;
        if (this.contentLayout == null) {
            this.contentLayout = new RelativeLayout(getApplicationContext());
            this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.rootFrame.addView(this.contentLayout);
            // setContentView happens only when contentLayout is first built; later calls reuse the
            // attached tree.
            setContentView(this.rootFrame);
        }
        if (this.webView == null) {
            this.webView = new MplusWebView(this);
            if (this.transparent) {
                if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {
                    try {
                        // Switches the web view to software layers by reflection so the
                        // transparent background renders. Any failure is ignored and the view
                        // keeps its default layer type.
                        Method setLayerType = this.webView.getClass().getMethod("setLayerType", Integer.TYPE, Paint.class);
                        setLayerType.invoke(this.webView, Integer.valueOf(View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class)), null);
                    } catch (Exception e) {
                    }
                }
                // A color of 0 is fully transparent, letting the activity beneath show through.
                this.webView.setBackgroundColor(0);
            }
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            this.rootWebContainer = new FrameLayout(this);
            this.rootWebContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.customViewContainer = new FrameLayout(this);
            this.customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.customViewContainer.setVisibility(View.GONE);
            this.rootWebContainer.addView(this.customViewContainer);
            LinearLayout webLayout = new LinearLayout(this);
            webLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.webContainer = new FrameLayout(this);
            this.webContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webLayout.addView(this.webContainer);
            this.webContainer.addView(this.webView);
            this.rootWebContainer.addView(webLayout);
            this.contentLayout.addView(this.rootWebContainer);
            // Each helper receives this activity, which wires the web view's JavaScript, page,
            // chrome, touch and download events back into it.
            this.webView.setWebOldSdkListener(new BrowserJsListener(this));
            this.webView.setWebViewClient(new BrowserWebViewClient(this));
            this.webView.setWebChromeClient(new BrowserChromeClient(this));
            this.webView.setDownloadListener(this);
            this.webView.setOnTouchListener(new ZoomTouchListener(this));
        }
        // The loading indicator is a 64 dp square centred in contentLayout.
        int loadingWidth = MraidHtmlUtil.dpToPx(this, 64);
        int loadingHeight = MraidHtmlUtil.dpToPx(this, 64);
        if (this.loadingView == null) {
            this.loadingView = new MplusGifImageView(getApplicationContext());
            this.contentLayout.addView(this.loadingView);
            this.loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.loadingView.bringToFront();
        }
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(loadingWidth, loadingHeight);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingView.setLayoutParams(loadingParams);
        // The GIF source is reassigned on every call, including when the view already exists.
        this.loadingView.setGifSource(ResourceImageCache.openStream(getApplicationContext(), "mplus_loading.gif"));
    }

    /**
     * Builds a new bottom bar each time it is called, so callers must remove the previous
     * bottomBar first, as onConfigurationChanged does. The nav part spans the screen width minus
     * one button and holds four equal-weight cells: refresh, back, forward and an empty spacer.
     * For example, on a 1080 px screen at density 3, buttonWidth is 144, so navBar is 936 px and
     * each cell gets 234 px. The toggle part holds one button aligned right. A null icon bitmap
     * leaves its button blank.
     */
    final void createNavBar() {
        this.navBar = new LinearLayout(this);
        RelativeLayout.LayoutParams navBarParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() - this.buttonWidth, this.barHeight);
        navBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.navBar.setLayoutParams(navBarParams);
        this.navBar.setGravity(Gravity.CENTER);
        this.navBar.setOrientation(LinearLayout.HORIZONTAL);
        this.navBar.setBackgroundColor(0);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.barHeight, 1.0f);
        final LinearLayout refreshCell = new LinearLayout(this);
        final LinearLayout backCell = new LinearLayout(this);
        final LinearLayout forwardCell = new LinearLayout(this);
        LinearLayout emptyCell = new LinearLayout(this);
        refreshCell.setLayoutParams(cellParams);
        backCell.setLayoutParams(cellParams);
        forwardCell.setLayoutParams(cellParams);
        emptyCell.setLayoutParams(cellParams);
        refreshCell.setGravity(Gravity.CENTER);
        backCell.setGravity(Gravity.CENTER);
        forwardCell.setGravity(Gravity.CENTER);
        emptyCell.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(this.buttonWidth, this.barHeight);
        this.backButton = new ImageButton(this);
        this.forwardButton = new ImageButton(this);
        this.refreshButton = new ImageButton(this);
        this.backButton.setLayoutParams(buttonParams);
        this.forwardButton.setLayoutParams(buttonParams);
        this.refreshButton.setLayoutParams(buttonParams);
        this.backButton.setImageBitmap(this.backIcon);
        this.forwardButton.setImageBitmap(this.forwardIcon);
        this.refreshButton.setImageBitmap(this.refreshIcon);
        this.backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.forwardButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.refreshButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.backButton.setBackgroundColor(0);
        this.forwardButton.setBackgroundColor(0);
        this.refreshButton.setBackgroundColor(0);
        refreshCell.addView(this.refreshButton);
        backCell.addView(this.backButton);
        forwardCell.addView(this.forwardButton);
        this.navBar.addView(refreshCell);
        this.navBar.addView(backCell);
        this.navBar.addView(forwardCell);
        this.navBar.addView(emptyCell);
        this.backButton.setOnTouchListener(new BackTouchListener(this));
        this.forwardButton.setOnTouchListener(new ForwardTouchListener(this));
        this.refreshButton.setOnTouchListener(new RefreshTouchListener(this));
        this.toggleBar = new LinearLayout(this);
        RelativeLayout.LayoutParams toggleBarParams = new RelativeLayout.LayoutParams(this.buttonWidth, this.barHeight);
        toggleBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.toggleBar.setLayoutParams(toggleBarParams);
        this.toggleBar.setGravity(Gravity.CENTER);
        this.toggleBar.setBackgroundDrawable(this.barBackground);
        this.toggleButton = new ImageButton(this);
        this.toggleButton.setLayoutParams(buttonParams);
        // The toggle icon reflects MplusManager.isExpanded(): the collapse icon when expanded, the
        // expand icon otherwise.
        if (MplusManager.isExpanded()) {
            this.toggleButton.setImageBitmap(this.collapseIcon);
        } else {
            this.toggleButton.setImageBitmap(this.expandIcon);
        }
        this.toggleButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.toggleButton.setBackgroundColor(0);
        this.toggleBar.addView(this.toggleButton);
        this.bottomBar = new RelativeLayout(this);
        FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.barHeight);
        bottomBarParams.gravity = Gravity.BOTTOM;
        this.bottomBar.setLayoutParams(bottomBarParams);
        // The nav cells and bar background are attached only when MplusManager.isExpended()
        // returns true; otherwise only the toggle button shows.
        if (MplusManager.isExpended()) {
            this.bottomBar.addView(this.navBar);
            this.toggleBar.setBackgroundColor(0);
            if (this.barBackground != null) {
                this.bottomBar.setBackgroundDrawable(this.barBackground);
            }
        }
        this.toggleButton.setOnClickListener(new ToggleClickListener(this));
        this.bottomBar.addView(this.toggleBar);
        // FrameLayout gravity BOTTOM draws the bar over the bottom edge of the page.
        this.rootFrame.addView(this.bottomBar);
    }

    /**
     * Resources are released before finish, so the close callbacks fire while the activity is
     * still alive.
     */
    final void closeBrowser() {
        MLogUtil.addLog("closeAdBrowserView");
        releaseResources();
        finish();
    }

    /**
     * Stops and detaches the web view, stops the loading animation, and hides any full-screen
     * custom view before telling the chrome callback it is hidden. The listener callbacks and
     * static resets sit in their own try, so a throwing listener is only printed and the static
     * fields after it stay as they were.
     */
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
            this.loadingView.setVisibility(View.GONE);
            this.loadingView.stopGif();
            this.loadingView = null;
        }
        if (this.customView != null) {
            this.customView.setVisibility(View.GONE);
            this.customViewContainer.removeView(this.customView);
            this.customView = null;
            this.customViewContainer.setVisibility(View.GONE);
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

    /**
     * Handles request code 1 only when a callback is waiting. A cancel or failure delivers null.
     * RESULT_OK with data delivers data.getData(). RESULT_OK with no intent falls back to the
     * camera file and asks the media scanner to index it. The callback always gets exactly one
     * value and is then cleared.
     */
    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        if (requestCode == 1 && this.filePathCallback != null) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                uri = null;
            } else {
                uri = data.getData();
            }
            if (uri == null && data == null && resultCode == Activity.RESULT_OK) {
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initLayout reuses the existing views here, so only the flags and loading view settings
        // change.
        initLayout();
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
            this.loadingView.stopGif();
            // The loading view is hidden and dropped, so a rotation never brings the spinner back
            // over a loaded page.
            this.loadingView = null;
        }
        // The old bar is removed before rebuilding, so its width follows the new screen width.
        this.rootFrame.removeView(this.bottomBar);
        createNavBar();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which initLayout calls; Android
        // rejects the feature request once content is set.
        super.onCreate(savedInstanceState);
        enableHardwareAcceleration();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Converts both sizes from dp to pixels once; createNavBar uses the pixel values.
        this.barHeight = (int) (this.barHeight * density);
        this.buttonWidth = (int) (this.buttonWidth * density);
        MLogUtil.addLog("AdBrowserView onCreate");
        String url = readIntentExtras();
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
            this.rootFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The handler is created before the image thread starts, so the thread has a target for
        // its messages.
        this.handler = new BrowserMessageHandler(this);
        new ImageLoadThread(this).start();
        // initLayout creates the web view, so it must run before loadUrl.
        initLayout();
        this.webView.loadUrl(url);
        MLogUtil.addLog(url);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        MLogUtil.addLog("adBrowseview onDestroy");
        // The isRecycled checks below stop a bitmap from being recycled twice; each field is
        // nulled after recycling.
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
            this.loadingView.setVisibility(View.GONE);
            this.loadingView.stopGif();
            this.loadingView = null;
        }
    }

    /**
     * Reached when the web view hits a link it cannot display.
     */
    @Override // android.webkit.DownloadListener
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            MLogUtil.addLog("onDownloadStart");
            int sdkInt = Integer.valueOf(Build.VERSION.SDK_INT).intValue();
            // APKs go through DownloadManager when possible; anything else opens in an external viewer
            if ((this.webView.getUrl() != null && (this.webView.getUrl() == null || !this.webView.getUrl().toLowerCase().endsWith("apk")) && (url == null || !url.toLowerCase().endsWith("apk"))) || sdkInt < 9 || !mimetype.equalsIgnoreCase("application/vnd.android.package-archive") || !Environment.getExternalStorageState().equals("mounted")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For MP4 the MIME type is set explicitly so that video players can match the
                // intent.
                if (mimetype.equalsIgnoreCase("video/mp4")) {
                    intent.setDataAndType(uri, mimetype);
                }
                startActivity(intent);
            } else {
                downloadFile(url, contentDisposition);
            }
            // Closes the browser whenever either URL ends in "apk", whichever branch ran above.
            if ((this.webView.getUrl() != null && this.webView.getUrl().toLowerCase().endsWith("apk")) || (url != null && url.toLowerCase().endsWith("apk"))) {
                closeBrowser();
            }
        } catch (Exception e) {
            MLogUtil.addErrorLog(e.getMessage());
        }
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The back key walks the page history first and closes the browser once there is no
        // history or the web view has already been released.
        if (this.webView == null || !this.webView.canGoBack()) {
            closeBrowser();
            return true;
        }
        this.webView.goBack();
        return true;
    }
}
