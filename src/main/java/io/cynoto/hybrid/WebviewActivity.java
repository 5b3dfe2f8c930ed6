/*
 * Hosts a single web page in a WebView with a title bar, a progress line, a retry screen for
 * offline or failed loads and a JavaScript bridge named jsapi. onCreate reads the start url from
 * the intent, configures the view and calls refresh(), which adds a session id for the mobile
 * host, may route the view through a proxy on a matching Wi-Fi network and loads the page. Loading
 * progress reaches mHandler as messages on the UI thread. updatedUrl holds the current page once
 * links, refresh(url) or login(url) change it. Results from pickers and other screens come back
 * through onActivityResult, which answers the page or the bridge.
 */
package io.cynoto.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.Api;
import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.NetInfo;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.LoadingActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.Base64Encoder;
import io.cynoto.utils.HUriUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.ProxySetting;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.URLUtils;
import io.cynoto.utils.net.NetCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class WebviewActivity extends CommonActivity implements WebPageHost {
	/**
	 * Intent extra keys read in onCreate and set again when a new instance is opened on
	 * backToTitleUrl.
	 */
	public static final String WEB_URL = "url";
	public static final String IS_FROM_PUSH = "isFromPush";
	public static final String BACK_TO_HOME_URL = "back_to_home_url";
	public static final String IS_GM_NEWS = "is_gm_news";
	/*
	 * store loading progressbar and webview object
	 */
	private View loadingProgressBar;
	private ProgressBar mProgressLine;
	private WebView mWebView;
	private ImageView mGmNewsIcon;// gm news icon
	private TextView titleText;
	private ImageView updateBtn;
	private JavascriptApi jsApi;
	/**
	 * Request code for the page's file input. It shares its value with SHOW_WEBVIEW, but the two
	 * never meet: one is an activity request code and the other a handler message code.
	 */
	private static final int FILECHOOSER_RESULTCODE = 0x0065;
	// the picked photo scaled down for the page; the user's own file stays as it is
	private static final String PAGE_PHOTO_FILE = "page_photo.png";
	private static final int SHOW_PROGRESSBAR = 0x0064;
	private static final int SHOW_WEBVIEW = 0x0065;
	private static final int UPDATE_PROGRESS = 0x0066;
	// extra parameter id
	private int mId;
	// extra parameter url
	private String mUrl;
	// opened from a push notification: the back key restarts the app from
	// the loading page
	private boolean isFromPush = false;
	// is from gm
	private boolean isFromGm = false;
	/**
	 * Address of the page now shown once navigation or refresh(url) has changed it; while empty,
	 * mUrl is used instead.
	 */
	private String updatedUrl;
	private LinearLayout mRefreshLayout;
	private Button mRefreshBtn;
	/**
	 * Address of the last page that finished loading, sent as the Referer header; it is null until
	 * the first page finishes.
	 */
	private String referer = null;
	/** keeps the page's default user agent when true */
	private boolean isADY = false;
	// the webview back key to visit home page if it is not null
	private String backToTitleUrl = null;

	/**
	 * Holds one pending file-input callback at a time; a new chooser overwrites it, and
	 * onActivityResult answers it once and clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.layout_activity_webview);

		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
		mRefreshBtn = (Button) mRefreshLayout.findViewById(R.id.refresh_btn);
		mRefreshBtn.setOnClickListener(refreshListener);

		loadingProgressBar = findViewById(R.id.loading_progress_bar);
		mGmNewsIcon = (ImageView) findViewById(R.id.gm_news_icon);
		titleText = (TextView) findViewById(R.id.title_text);
		// These static views are shared by every instance, so the pay overlay always belongs to
		// the most recently created activity.
		payLoadingLayout = (FrameLayout) findViewById(R.id.loading_layout);
		payTextView = (TextView) findViewById(R.id.progress);

		mProgressLine = (ProgressBar) findViewById(R.id.progress_line);
		findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePayProgress();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		// The same id as mRefreshBtn is looked up from the root view here; this click reloads the
		// current page in place.
		updateBtn = (ImageView) findViewById(R.id.refresh_btn);
		updateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		mWebView = (WebView) findViewById(R.id.webView);
		// The start url is passed through two helpers before loading; a null extra flows on into
		// them as null.
		mUrl = getIntent().getStringExtra(WEB_URL);
		mUrl = Api.replaceSpecialChar(mUrl);
		mUrl = HUriUtils.getWebUri(mUrl);
		L.s("webviewURL = " + mUrl);
		mId = getIntent().getIntExtra("id", 0);
		// show the activity center newbie tip unless the user chose not to
		// see it again
		if (mId == 52 && !SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.SHOW_ACTIVITY_CENTER_GUIDE.getValue())) {
			newGuide();
		}
		isFromPush = getIntent().getBooleanExtra(IS_FROM_PUSH, false);
		backToTitleUrl = getIntent().getStringExtra(BACK_TO_HOME_URL);
		isADY = getIntent().getBooleanExtra("isADY", false);
		// show gm news icon, hide refresh bar
		isFromGm = getIntent().getBooleanExtra(IS_GM_NEWS, false);
		if (isFromGm) {
			mGmNewsIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.title_refresh_layout).setVisibility(View.INVISIBLE);
		}
		// Any download the page starts is handed to whatever app handles ACTION_VIEW for that url.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				L.s("WebviewActivity.url:" + url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		initWebView();
		// Without a network the page is not loaded at all and only the retry layout is shown;
		// refreshListener tries again.
		if (NetWorkUtil.isConnected()) {
			refresh();
		} else {
			hideWebView();
			updateBtn.setVisibility(View.GONE);
			loadingProgressBar.setVisibility(View.GONE);
			mRefreshLayout.setVisibility(View.VISIBLE);
		}

		// Jumps to backToTitleUrl in a new instance and closes this one, but only when the page
		// shown is not already that url.
		mGmNewsIcon.setOnClickListener(new BaseListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (!TextUtils.isEmpty(backToTitleUrl)) {
					String currentUrl = mUrl;
					if (!TextUtils.isEmpty(updatedUrl)) {
						currentUrl = updatedUrl;
					}
					if (!backToTitleUrl.equals(currentUrl)) {
						Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
						intent.putExtra(WebviewActivity.WEB_URL, backToTitleUrl);
						intent.putExtra(BACK_TO_HOME_URL, backToTitleUrl);
						if (isFromGm)
							intent.putExtra(IS_GM_NEWS, true);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetWorkUtil.isConnected()) {
				refresh();
				mRefreshLayout.setVisibility(View.GONE);
			} else {
				hideWebView();
				updateBtn.setVisibility(View.GONE);
				loadingProgressBar.setVisibility(View.GONE);
				mRefreshLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The page's sign_start and sign_stop functions are called around resume and pause; on a
		// page without them the calls do nothing.
		mWebView.loadUrl("javascript:sign_start()");
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.loadUrl("javascript:sign_stop()");
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources go while the activity
		// still holds it.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		closePayProgress();
		// From a push the app is restarted at the loading screen; this branch neither goes back in
		// history nor finishes.
		if (isFromPush) {
			L.s("WebviewActivity.onBackPressed.isFromPush");
			startActivity(new Intent(this, LoadingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			// determine which page to which , and then visit the correspond
			// home page
			if (!TextUtils.isEmpty(backToTitleUrl)) {
				String currentUrl = mUrl;
				if (!TextUtils.isEmpty(updatedUrl)) {
					currentUrl = updatedUrl;
				}
				// Only leaves for the home url when not already on it, so pressing back on the
				// home page just closes the screen.
				if (!backToTitleUrl.equals(currentUrl)) {
					Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
					intent.putExtra(WEB_URL, backToTitleUrl);
					intent.putExtra(BACK_TO_HOME_URL, backToTitleUrl);
					if (isFromGm)
						intent.putExtra(IS_GM_NEWS, true);
					startActivity(intent);
				}
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	// Creating a Handler object
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, so web callbacks can post here to change
		// views safely.
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case SHOW_PROGRESSBAR:
						loadingProgressBar.setVisibility(View.VISIBLE);
						mProgressLine.setVisibility(View.VISIBLE);
						updateBtn.setVisibility(View.GONE);
						break;
					case SHOW_WEBVIEW:
						loadingProgressBar.setVisibility(View.INVISIBLE);
						updateBtn.setVisibility(View.VISIBLE);
						// A load that failed keeps the WebView hidden even when progress reaches
						// 100, leaving the retry layout visible.
						if (!webLoadFail) {
							showWebView();
						}

						break;
					case UPDATE_PROGRESS:
						mProgressLine.setProgress(msg.arg1);
						// At 100 the line is hidden; a new load sends lower values and shows it
						// again.
						if (msg.arg1 == 100) {
							mProgressLine.setVisibility(View.INVISIBLE);
						} else {
							mProgressLine.setVisibility(View.VISIBLE);
						}
						break;
					default:
				}
			}
			super.handleMessage(msg);
		}
	};

	public void initWebView() {
		mWebView.requestFocusFromTouch();
		mWebView.getSettings().setJavaScriptEnabled(true);
		jsApi = new JavascriptApi(this);
		// The bridge object is visible to page scripts as window.jsapi on every page the view
		// loads.
		mWebView.addJavascriptInterface(jsApi, "jsapi");
		// 不支持缩放
		mWebView.getSettings().setSupportZoom(false);
		// 是否使用概述窗口模式
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 设置内建缩放
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 最优先
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 不使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The settings above are partly set twice; the later calls win, so zoom controls end up
		// off and the cache mode is LOAD_DEFAULT.
		mWebView.getSettings().setBuiltInZoomControls(false);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 使用缓存
		mWebView.getSettings().setAppCacheEnabled(true);
		// 开启数据库形式存储
		mWebView.getSettings().setDatabaseEnabled(true);
		// 激活WebStorage
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setUserAgentString(Global.getUserAgent());
		L.s("mWebView.ua:" + Global.getUserAgent());

		// Hardware acceleration for the window needs API 11 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@Override
	public void refresh(String url) {
		updatedUrl = url;
		refresh();
	}

	/**
	 * Set by onReceivedError and cleared at the start of each refresh(), so one failure only
	 * blocks showing the page until the next retry.
	 */
	boolean webLoadFail = false;

	private void refresh() {
		webLoadFail = false;
		mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
		// updatedUrl wins over the intent url, so a retry reloads the page the user last reached.
		String webviewUrl = mUrl;
		if (!TextUtils.isEmpty(updatedUrl)) {
			webviewUrl = updatedUrl;
		}

		String url = constructUrl(webviewUrl);

		url = WebviewURLInterceptor.intercept(url);

		if (Global.getAppConfig() != null) {
			String dafengProxy = Global.getAppConfig().getProxy();
			if (!TextUtils.isEmpty(dafengProxy) && dafengProxy.contains(":")) {
				int i = dafengProxy.lastIndexOf(":");
				String proxyAddress = dafengProxy.substring(7, i);
				String proxyPort = dafengProxy.substring(i + 1);
				if (NetWorkUtil.isConnectedByWifi()) {
					NetInfo net = Global.getNetInfo();
					if (net != null) {
						// The proxy is only set on Wi-Fi whose SSID contains the configured tag
						// while NetCheck reports no admitted net; with a NetInfo present it also
						// needs an empty button text.
						if (TextUtils.isEmpty(net.getButtonDes())) {
							if (NetCheck.getInstance().getSsid().contains(Global.getAppConfig().getDafengWifiTag()) && !NetCheck.getInstance().isAdmitNet()) {
								L.s("WebViewActivity porxy");
								ProxySetting.setProxy(mWebView, proxyAddress, Integer.parseInt(proxyPort));
							}
						}
					} else {
						if (NetCheck.getInstance().getSsid().contains(Global.getAppConfig().getDafengWifiTag()) && !NetCheck.getInstance().isAdmitNet()) {
							L.s("WebViewActivity porxy");
							ProxySetting.setProxy(mWebView, proxyAddress, Integer.parseInt(proxyPort));
						}
					}
				}
			}
		}
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url, getHeaders());
			// Unless the isADY extra was set, the app user agent replaces the view's own before
			// the page runs.
			if (!isADY) { // isADY==false
				mWebView.getSettings().setUserAgentString(Global.getUserAgent());
			}
			// A fresh client and chrome client are attached on every refresh; the chrome client's
			// file choosers reach this same page client.
			CynotoWebViewClient webViewClient = new CynotoWebViewClient();
			mWebView.setWebViewClient(webViewClient);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					mHandler.obtainMessage(UPDATE_PROGRESS, newProgress, 0).sendToTarget();
					if (100 == newProgress) {
						mHandler.sendEmptyMessage(SHOW_WEBVIEW);
					}
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					// Titles longer than eight characters are cut; a twelve-character title shows
					// its first eight followed by "...". An empty title leaves the old text.
					int titleLength = 8;
					if (!TextUtils.isEmpty(title)) {
						if (title.length() > titleLength) {
							title = title.substring(0, titleLength) + "...";
						}
						titleText.setText(title);
					}
					super.onReceivedTitle(view, title);
				}

				// a page's file input reaches the chrome client (Android 4.1 to 4.3 and 3.0 to 4.0 call these forms,
				// Android 5 and later onShowFileChooser); the page client's chooser picks the file
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					webViewClient.openFileChooser(uploadMsg, acceptType, capture);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
					webViewClient.openFileChooser(uploadMsg, acceptType);
				}

				@Override
				public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
					// The single chosen Uri is wrapped into the array the newer API expects, and a
					// cancelled pick passes null. Returning true means onActivityResult must
					// answer the callback.
					webViewClient.openFileChooser(new ValueCallback<Uri>() {
						@Override
						public void onReceiveValue(Uri value) {
							filePathCallback.onReceiveValue(value != null ? new Uri[] { value } : null);
						}
					});
					return true;
				}
			});
		}
	}

	/**
	 * get header which contains h5 need referer header to load popup image
	 */
	private Map<String, String> getHeaders() {
		Map<String, String> header = new HashMap<String, String>();
		// The user agent header joins the view's current user agent and the app user agent with a
		// space.
		header.put("User-Agent", mWebView.getSettings().getUserAgentString() + " " + Global.getUserAgent());
		header.put("Referer", referer);
		return header;
	}

	private void showWebView() {
		mWebView.setVisibility(View.VISIBLE);
	}

	private void hideWebView() {
		mWebView.setVisibility(View.GONE);
	}

	public class CynotoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.s("shouldOverrideUrlLoading:" + url);
			if (url.indexOf("://") > -1) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					// a link away from the screen's site opens outside, so no outside page gets the bridge
					if (!isTrustedUrl(url, mUrl)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
					updatedUrl = url;
					view.loadUrl(url, getHeaders());
				} else if (url.startsWith("weixin://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						Global.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// WeChat is not installed: the page stays
						e.printStackTrace();
					}
				}
			} else {
				updatedUrl = url;
				view.loadUrl(url, getHeaders());
			}
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The label joins the runtime class name and the url, as in WebviewActivity(<url>).
			addActivityByName(WebviewActivity.this.getClass().getSimpleName() + "(" + url + ")", null, null);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			referer = url;
			super.onPageFinished(view, url);
		};

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// The one-argument form and the three-argument form ask for images only; the
			// two-argument form accepts any type.
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any failed load swaps the page for the retry layout until the next refresh() clears
			// webLoadFail.
			loadingProgressBar.setVisibility(View.GONE);
			webLoadFail = true;
			hideWebView();
			updateBtn.setVisibility(View.GONE);
			mRefreshLayout.setVisibility(View.VISIBLE);
		}
	};

	/** whether url is on the site of siteUrl or on the app's mobile host: only such pages get the jsapi bridge */
	public static boolean isTrustedUrl(String url, String siteUrl) {
		// Hosts compare without case. An empty or unparsable url has no host and is never trusted,
		// and an empty siteUrl leaves only the mobile host check.
		String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		if (!TextUtils.isEmpty(siteUrl) && host.equalsIgnoreCase(Uri.parse(siteUrl).getHost())) {
			return true;
		}
		String mobileUrl = Global.getAppConfig() != null ? Global.getAppConfig().getMobile() : null;
		return !TextUtils.isEmpty(mobileUrl) && host.equalsIgnoreCase(Uri.parse(mobileUrl).getHost());
	}

	/**
	 * append the session id to urls on the mobile host
	 * 
	 * @param mUrl
	 * @return
	 */
	private String constructUrl(String mUrl) {
		String url = mUrl;

		try {
			// A null or malformed url, or a malformed mobile url, ends in the catch and the url is
			// returned unchanged.
			URL scanUrl = new URL(mUrl);
			if (Global.getAppConfig() == null) {
				return url;
			}
			URL mobileUrl = new URL(Global.getAppConfig().getMobile());
			if (!TextUtils.isEmpty(scanUrl.getHost()) && scanUrl.getHost().equalsIgnoreCase(mobileUrl.getHost())) {
				Map<String, Object> result = URLUtils.splitURLQuery(scanUrl);
				// Putting into the split query map replaces any seid already in the url, so a
				// reload after login carries the new session id.
				result.put("seid", Global.getSessionId());
				url = URLUtils.updateUrlWithQuery(mUrl, result);
			}
		} catch (MalformedURLException e) {
			// do nothing
		}
		return url;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isOK;
		switch (requestCode) {
			case FILECHOOSER_RESULTCODE:
				// the page's file input gets the picked file, or nothing when the pick was cancelled
				if (mUploadMessage != null) {
					// A cancelled pick or an empty result still answers the page with null, so the
					// file input is released.
					mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
					mUploadMessage = null;
				}
				break;
			// The three request codes below only pass whether the other screen returned RESULT_OK
			// to the bridge; the reply case adds an empty result string.
			case REQ_CODE_POST:
				isOK = false;
				if (resultCode == Activity.RESULT_OK)
					isOK = true;
				jsApi.callBack(isOK);
				break;
			case REQ_CODE_REPLY:
				isOK = false;
				if (resultCode == Activity.RESULT_OK)
					isOK = true;
				String result = "";
				jsApi.callBack(isOK, result);
				break;
			case REQ_CODE_PROFILE:
				isOK = false;
				if (resultCode == Activity.RESULT_OK)
					isOK = true;
				jsApi.callBack(isOK);
				break;
			case PHOTO_RESULT:
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					// The picked content Uri is turned into a file path through the media DATA
					// column before the image can be scaled.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						String testString = "";
						try {
							// The scaled photo is written to the cache file first, then read back,
							// Base64-encoded and handed to the page's setImag function.
							getimage(path); //bitmap到本地
							File mfile = new File(getCacheDir(), PAGE_PHOTO_FILE);
							if (mfile.exists()) {// 若该文件存在
								System.out.println("文件存在");
								testString = GetImageStr(mfile);
								L.s("图片BASE64:" + testString);
								mWebView.loadUrl("JavaScript:setImag('" + testString + "')"); // 将接收到的图片data发回网页
							} else {
								System.out.println("文件bu存在");
								L.s("文件bu存在");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获得图片转换为base64
	 * 
	 * @param imgFile
	 * @return
	 */
	@Deprecated
	public String GetImageStr(File imgFile) {
		InputStream in = null;
		byte[] data = null;
		// 读取图片字节数组
		try {
			in = new FileInputStream(imgFile);
			// On a fresh FileInputStream available() gives the file's remaining length, so one
			// buffer of that size and one read take the whole file.
			data = new byte[in.available()];
			in.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 对字节数组Base64编码
		return Base64Encoder.encode(data);

	}

	private void getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		// The first decode only fills outWidth and outHeight, so the size is known before any
		// pixels are loaded.
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 700f;// 这里设置高度为700f
		float ww = 512f;// 这里设置宽度为512f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// A 2048x1536 photo is wider than 512, so be is 2048/512 = 4; a 1080x1920 photo is taller
		// than 700, so be is 1920/700 = 2. Square images match neither branch and keep 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// A dimension left unread by the first decode can give zero, so the sample size falls back
		// to 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 把压缩后的数据存放到baos中
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		FileOutputStream fos = null;
		try {
			// Each pick overwrites the same cache file, which is why onActivityResult reads it
			// straight after this call.
			fos = new FileOutputStream(new File(getCacheDir(), PAGE_PHOTO_FILE));
			fos.write(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void login(String url) {
		// The target page is stored first so the refresh after a successful login opens it with
		// the new session id.
		updatedUrl = url;
		Map<String, Object> param = new HashMap<String, Object>();
		// Logs in again with the phone number and password stored in preferences; a failed call
		// logs the user out instead of loading.
		param.put("uname", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
		param.put("pwd", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue()));
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_LOGIN, param, new UICallback<String>() {

			@Override
			public void call(CallResult<String> obj) {
				if (obj.isSuccess()) {
					Global.setSessionId(obj.getObj());
					refresh();
				} else {
					logout();
				}
			}
		});
	}

	private void newGuide() {
		View view = View.inflate(this, R.layout.activity_webview_dialog_view, null);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyleUp);
		ImageView middle = (ImageView) view.findViewById(R.id.middle);
		// The middle image is replaced only when AppUtils.isZentaria() returns true.
		if (AppUtils.isZentaria()) {
			middle.setImageResource(R.drawable.activity_webview_dialog_middle);
		}
		ImageView close = (ImageView) view.findViewById(R.id.activity_webview_dialog_close);
		CheckBox cb = (CheckBox) view.findViewById(R.id.activity_webview_cb);
		dialog.addContentView(view, layout);
		dialog.setCanceledOnTouchOutside(false);

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the box's state straight to the preference onCreate checks, so a ticked
				// box stops the guide showing when id is 52; unticking allows it again.
				SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.SHOW_ACTIVITY_CENTER_GUIDE.getValue(), isChecked);
			}
		});
		dialog.show();
	}

	public static final int SHOW_PAY_PROGRESS = 0x0067;
	public static final int CLOSE_PAY_PROGRESS = 0x0068;
	public static FrameLayout payLoadingLayout;
	public static TextView payTextView;

	/**
	 * Static so other code can show or hide the pay overlay by posting a message; it acts on the
	 * views held in payLoadingLayout and payTextView.
	 */
	public static Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case SHOW_PAY_PROGRESS:
						showPayProgress();
						break;
					case CLOSE_PAY_PROGRESS:
						closePayProgress();
						break;
					default:
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * payLoadingLayout and payTextView must have been assigned by onCreate before this or
	 * closePayProgress runs. The ISALIWEIXINPAY preference is true while the overlay shows and
	 * false once it is closed.
	 */
	public static void showPayProgress() {
		String ISALIWEIXINPAY = SharedPreferencesKeys.ISALIWEIXINPAY.getValue();
		SharedPreferencesUtils.setKeyValue(ISALIWEIXINPAY, true);
		payTextView.setText("正在进行安全检查...");
		payLoadingLayout.setVisibility(View.VISIBLE);
	}

	public static void closePayProgress() {
		String ISALIWEIXINPAY = SharedPreferencesKeys.ISALIWEIXINPAY.getValue();
		SharedPreferencesUtils.setKeyValue(ISALIWEIXINPAY, false);
		payLoadingLayout.setVisibility(View.GONE);
	}
}
