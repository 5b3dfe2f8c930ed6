/*
 * Hosts the game-center web page inside a home tab and keeps the surrounding loading, error and
 * title views in step with the WebView. Each load goes through refresh(), which reads the shared
 * HomeActivity.mGameWebviewUrl, adds the session id for the app's mobile host, sends the
 * user-agent header and installs the page clients. CynotoWebViewClient then switches between the
 * loading overlay, the retry layout and the page, and keeps in-app navigation inside the WebView.
 * JavascriptApi is exposed to page scripts as "jsapi", and onActivityResult reports results of
 * activities back through it. login() renews the session and reloads, and onBack() walks page
 * history before offering to quit the app.
 */
package io.cynoto.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.Api;
import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.NetInfo;
import io.cynoto.constants.DataType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.hybrid.JavascriptApi;
import io.cynoto.hybrid.WebPageHost;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.hybrid.WebviewURLInterceptor;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.ProxySetting;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.URLUtils;
import io.cynoto.utils.net.NetCheck;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GameWebViewFragment extends BaseHomeFragment implements WebPageHost{
    private LinearLayout refreshLoyout;
    private RelativeLayout titleRelativeLayout;
    private WebView mWebView;
    private FrameLayout loadingLayout;
    private TextView mProgressText;

    private Bundle mBundle;
    private String mUrl;

    private JavascriptApi jsApi;

    private ImageView refreshBtn;
    /**
     * Set by onReceivedError and cleared at the start of each refresh(); while true,
     * onPageFinished leaves the retry layout showing instead of revealing the WebView.
     */
    private boolean isLoadError = false;

    private boolean displayTitle = false;
    private TextView titleText;
    private ImageView backImageView;
    private View loadingProgressBar ;

    @SuppressWarnings("deprecation")
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up here, so the listeners and page clients below assume
        // onCreateView has run before any of them fires.
        View layout = inflater.inflate(R.layout.layout_game_webview, container, false);
        loadingLayout = (FrameLayout) layout.findViewById(R.id.loading_layout);
        refreshLoyout = (LinearLayout) layout.findViewById(R.id.refresh_layout);
        mProgressText = (TextView) layout.findViewById(R.id.progress);
        titleRelativeLayout = (RelativeLayout) layout.findViewById(R.id.title_relativeLayout);
        titleText = (TextView) layout.findViewById(R.id.title_text);
        titleText.setText("游戏中心");
        refreshBtn = (ImageView) layout.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(OnClickListener);

        mWebView = (WebView) layout.findViewById(R.id.webView);
        // 设置下载类
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                L.s("WebViewFragment.onDownloadStart.url:" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.requestFocusFromTouch();

        // JavaScript must be on for the jsapi bridge added below to be reachable from page
        // scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The bridge gets this fragment as its WebPageHost; onActivityResult later reports results
        // through this same instance.
        jsApi = new JavascriptApi(this);
        mWebView.addJavascriptInterface(jsApi, "jsapi");

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are always fetched from the network, so each refresh() shows current content.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存：
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // 添加localStorage
        mWebView.getSettings().setDomStorageEnabled(true);
        //解决api20以后的https的请求https，而html中引用http内部资源的问题
        if(Build.VERSION.SDK_INT>20){
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        backImageView = (ImageView) layout.findViewById(R.id.title_back_btn);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title back button only steps back through page history and does nothing when
                // there is none.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        return layout;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBundle = getArguments();
        // The bundle URL only decides whether a first load happens; refresh() itself always loads
        // HomeActivity.mGameWebviewUrl.
        if (mBundle != null && mBundle.containsKey("url")) {
            mUrl = mBundle.getString("url");
            mUrl = Api.replaceSpecialChar(mUrl);
        }

        mActivity = (CommonActivity) getActivity();
        // With no connection nothing is loaded and only the retry layout is shown; its button
        // calls refresh() once the user retries.
        if (NetWorkUtil.isConnected()) {
            // 如果有网络则加载H5页面，否则出现加载失败UI
            if (!TextUtils.isEmpty(mUrl)) {
                refresh();
            }
        } else {
            // 无网络连接时显示刷新界面
            mWebView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            refreshLoyout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible the page is reloaded and the game tab's radio button
        // is marked checked.
        if (!hidden) {
            refresh();
            // 设置tab选中状态
            HomeActivity.mGameRadio.setChecked(true);
        }
    }
    /**
     * 刷新按钮监听器
     */
    public View.OnClickListener OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 刷新
            refresh();
        }
    };

    /**
     * 登陆
     */
    @Override
    public void login(String url) {
        // Credentials come from the stored phone and password; on success the returned session id
        // is saved, and the following refresh() puts it into the URL as seid through constructUrl.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uname",
                SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE
                        .getValue()));
        params.put("pwd",
                SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD
                        .getValue()));
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_LOGIN, params,
                new UICallback<String>() {

                    @Override
                    public void call(CallResult<String> result) {
                        if (result.isSuccess()) {
                            Global.setSessionId(result.getObj());
                            refresh();
                        } else {
                            Toast.makeText(Global.getContext(), "登陆失效，请重新登陆",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void refresh(String url) {
        // 更改url
        HomeActivity.mGameWebviewUrl = url;
        // 刷新页面
        refresh();
    }

    /**
     * Covers navigation, error display and title updates for pages loaded by refresh().
     */
    private class CynotoWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs that fail the trust check against the current game URL are parsed as intent
            // URIs and sent to another app; any exception from parsing or launching is swallowed,
            // and true is returned so the WebView does not load them either way.
            if (!WebviewActivity.isTrustedUrl(url, HomeActivity.mGameWebviewUrl)) {
                try {
                    startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                } catch (Exception e) {
                }
                return true;
            }
            //重定向带header
            view.loadUrl(url, getHeaders());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // The super call leaves handling to the default WebViewClient, which cancels the load
            // on a certificate error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Both the page and the loading overlay are hidden, leaving only the retry layout; the
            // flag stops onPageFinished from showing the page again.
            mWebView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            refreshLoyout.setVisibility(View.VISIBLE);
            isLoadError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            L.s("onPageFinished:" + url);
            // A URL containing hi-wifi together with index, gift, rank or sign_page counts as a
            // top-level page: for example .../hi-wifi/gift.html hides the back button and shows
            // the fixed title, while any other URL shows the back button and the page's own title.
            if (url.indexOf("hi-wifi") > -1 && (url.indexOf("index") > -1 || url.indexOf("gift") > -1 || url.indexOf("rank") > -1 || url.indexOf("sign_page") > -1)) {
                backImageView.setVisibility(View.GONE);
                titleText.setText("游戏中心");
            } else{
                backImageView.setVisibility(View.VISIBLE);
                titleText.setText(view.getTitle());
            }
            super.onPageFinished(view, url);
            if (!isLoadError) {
                closeProgressDialog();
            }

        }
    }

    private WebChromeClient mWebCrome = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress arrives as 0 to 100 and is shown as a percentage in the loading overlay.
            mProgressText.setText(newProgress + "%");
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            L.s("onReceivedTitle:" + title);
        }
    };

    /**
     * Only swaps the retry layout for the loading overlay; the WebView keeps whatever visibility
     * it had, so after an error it stays hidden until a load finishes without an error.
     */
    public void showProgressDialog() {
        refreshLoyout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void closeProgressDialog() {
        loadingLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * The error flag is cleared first, so an error from an earlier load cannot stop this load's
     * onPageFinished from revealing the page.
     */
    private void refresh() {
        isLoadError = false;
        showProgressDialog();
        mUrl = HomeActivity.mGameWebviewUrl;
        String constructUrl = constructUrl(mUrl);
        String interceptedUrl = WebviewURLInterceptor.intercept(constructUrl);
        L.s("refresh.interceptedUrl:" + interceptedUrl);
        // The same user agent is set on the settings and sent as a header by getHeaders, so the
        // page request and later navigations carry it.
        mWebView.getSettings().setUserAgentString(Global.getUserAgent());
        //首页发送带http header的请求
        mWebView.loadUrl(interceptedUrl, getHeaders());
        /**为webview设置代理（只有在wifi连接状态，连接的ssid包含大疯wifi标识，且wifi联网需要跳转登陆的情况下才设置）*/
        if (Global.getAppConfig() != null) {
            String proxy = Global.getAppConfig().getProxy();
            if(!TextUtils.isEmpty(proxy)&& proxy.contains(":")){
                int index = proxy.lastIndexOf(":");
                String host = proxy.substring(7, index);
                String port = proxy.substring(index + 1);
                if(NetWorkUtil.isConnectedByWifi()){
                    NetInfo netInfo = Global.getNetInfo();
                    //如果FN未分配到外网IP，且接入点类型为大疯的ssid
                    if((netInfo == null|| TextUtils.isEmpty(netInfo.getButtonDes())) && NetCheck.getInstance().getSsid().contains(Global.getAppConfig().getDafengWifiTag()) && !NetCheck.getInstance().isAdmitNet())
                        ProxySetting.setProxy(mWebView, host, Integer.parseInt(port));
                }
            }
        }
        // A new client is installed on every refresh, while the chrome client is the single shared
        // instance.
        mWebView.setWebViewClient(new CynotoWebViewClient());
        mWebView.setWebChromeClient(mWebCrome);
    }

    /**
     * Builds a new map on each call; the only header is the user agent.
     */
    private Map<String,String> getHeaders(){
        Map<String,String> headers = new HashMap<String,String>();
        //发送请求携带UA
        headers.put("User-Agent", Global.getUserAgent());
        return headers;
    }

    /**
     * Adds seid=<session id> to the query only when the URL's host equals, ignoring case, the host
     * of the configured mobile URL; with no config, another host, or a URL that fails to parse,
     * the URL comes back unchanged.
     */
    private String constructUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            if (Global.getAppConfig() == null) {
                return url;
            }
            URL mobile = new URL(Global.getAppConfig().getMobile());
            if (!TextUtils.isEmpty(parsedUrl.getHost())
                    && parsedUrl.getHost().equalsIgnoreCase(mobile.getHost())) {
                // The existing query parameters are kept, and an existing seid is replaced by the
                // current session id.
                Map<String, Object> params = URLUtils.splitURLQuery(parsedUrl);
                params.put("seid", Global.getSessionId());
                url = URLUtils.updateUrlWithQuery(url, params);
            }
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * 用户操作完成后的回调处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 3 report success as one boolean, code 2 also passes a null result
        // string, and any other code is ignored; only RESULT_OK counts as success.
        boolean isOK = false;
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                isOK = true;

            }
            jsApi.callBack(isOK);
            break;
        case 2:
            isOK = false;
            if (resultCode == Activity.RESULT_OK) {
                isOK = true;
            }
            String result = null;
            jsApi.callBack(isOK, result);
            break;
        case 3:
            if (resultCode == Activity.RESULT_OK) {
                isOK = true;
            }
            jsApi.callBack(isOK);
            break;
        }
    }

    /**
     * When there is no page history, a confirm dialog is shown; confirming records the end time,
     * finishes the activity and ends the whole process with System.exit, while cancelling only
     * closes the dialog.
     */
    public void onBack(final Activity activity) {
        // 当前页面可以后退时，goback到上一级
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            new DialogADView.Builder(activity)
            .setTitle(getResources().getString(R.string.tips))
            .setMessage(
                    getResources().getString(
                            R.string.tab_quit_notice))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.ok),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    BaseActivity.sAppEndTime = System.currentTimeMillis();
                                                    dialog.dismiss();
                                                    activity.finish();
                                                    System.exit(0);
                                                }
                                            })
                                            .setNegativeButton(
                                                    getResources().getString(
                                                            R.string.cancel),
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).create().show();
        }
    }

    @Override
    protected DataType getDataType() {
        return null;
    }

}
