/*
 * Shows a web page in a home tab inside a WebView, taking its address from the "url" argument and
 * exposing a JavascriptApi bridge to the page as "jsapi". onCreateView builds and configures the
 * WebView, onActivityCreated reads the URL and starts the first load when a network is connected,
 * and refresh() performs every load. The inner client keeps allowed http and https links in the
 * view and hands other links to the system. Load errors swap the page for a refresh panel, tracked
 * by isLoadError. Results of activities started from the page go back to the bridge through
 * onActivityResult.
 */
package io.cynoto.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import io.cynoto.ui.activity.base.CommonActivity;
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

public class WebViewFragment extends BaseHomeFragment implements WebPageHost {

    private String mUrl;
    private WebView mWebView;
    private Bundle mBundle;
    private TextView mProgressText;
    private FrameLayout loadingLayout;
    private LinearLayout refreshLoyout;
    private Button refreshButton;
    private JavascriptApi jsApi;

    /**
     * Set by onReceivedError and cleared only in the refresh button's listener; while true,
     * onPageFinished leaves the error panel up instead of revealing the WebView.
     */
    private boolean isLoadError = false;
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the views are created here, so mWebView exists before onActivityCreated reads
        // arguments and triggers the first load.
        View layout = inflater.inflate(R.layout.layout_forum_webview, container,
                false);
        loadingLayout = (FrameLayout) layout.findViewById(R.id.loading_layout);
        refreshLoyout = (LinearLayout) layout.findViewById(R.id.refresh_layout);
        refreshButton = (Button) layout.findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(mRefreshListener);
        mProgressText = (TextView) layout.findViewById(R.id.progress);
        mWebView = (WebView) layout.findViewById(R.id.webView);
        // Downloads are not handled in the WebView: each download URL is handed to the system as
        // an ACTION_VIEW intent.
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
        mWebView.getSettings().setJavaScriptEnabled(true);
        jsApi = new JavascriptApi(this);
        // Pages reach the bridge as window.jsapi, and the bridge gets this fragment as its
        // WebPageHost so it can call login and refresh.
        mWebView.addJavascriptInterface(jsApi, "jsapi");
        //禁止缩放
        mWebView.getSettings().setSupportZoom(false);
        //宽视口
        mWebView.getSettings().setUseWideViewPort(true);
        //内置缩放控件
        mWebView.getSettings().setBuiltInZoomControls(true);
        //网页加载的渲染的优先级
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //AppCache
        mWebView.getSettings().setAppCacheEnabled(true);
        //数据库
        mWebView.getSettings().setDatabaseEnabled(true);
        //DomStorage
        mWebView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if(Build.VERSION.SDK_INT > 20){
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return layout;
    }
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBundle = getArguments();
        // The URL is normalised by Api.replaceSpecialChar once, here, and every later refresh
        // reuses that stored value.
        if(mBundle != null && mBundle.containsKey("url")){
            mUrl = mBundle.getString("url");
            mUrl = Api.replaceSpecialChar(mUrl);
        }
        mActivity = (CommonActivity) getActivity();
        // Offline, the WebView and loading overlay are hidden and only the refresh panel is shown;
        // an empty URL while online loads nothing.
        if (NetWorkUtil.isConnected()) {
            if (!TextUtils.isEmpty(mUrl)) {
                refresh();
            }
        }else{
            mWebView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            refreshLoyout.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener mRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLoadError = false;
            // When still offline, the click does nothing and the refresh panel stays visible.
            if(NetWorkUtil.isConnected()){
                refresh();
            }
        }

    };

    @Override
    protected DataType getDataType() {
        return null;
    }
    
    @Override
    public void login(String url) {
        // Logs in again with the phone number and password saved in SharedPreferences.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uname", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
        params.put("pwd", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue()));
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_LOGIN, params, new UICallback<String>(){
            @Override
            public void call(CallResult<String> result) {
                if(result.isSuccess()){
                    Global.setSessionId(result.getObj());
                }
                 // The page is reloaded whether or not the login succeeded; on success the new
                 // session id is stored first.
                 refresh();
            }
        });
    }
    
    @Override
    public void refresh(String url) {
         refresh();
    }

    public void showProgressDialog() {
        // The WebView is not made visible here; after an error it stays hidden until
        // closeProgressDialog runs on page finish.
        refreshLoyout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void closeProgressDialog() {
        loadingLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void refresh(){
        // Each load passes the stored URL through constructUrl and then WebviewURLInterceptor
        // before loading it.
        showProgressDialog();
        String uri = constructUrl(mUrl);
        uri = WebviewURLInterceptor.intercept(uri);

        mWebView.getSettings().setUserAgentString(Global.getUserAgent());
        // The User-Agent is set both in the settings and as a request header from getHeaders.
        mWebView.loadUrl(uri,getHeaders());
        if(Global.getAppConfig() != null) {
            String proxy = Global.getAppConfig().getProxy();
            if (!TextUtils.isEmpty(proxy) && proxy.contains(":")) {
                int index = proxy.lastIndexOf(":");
                String head = proxy.substring(7, index);
                String tail = proxy.substring(index + 1);
                // The proxy is applied to the WebView only on Wi-Fi, when there is no NetInfo or
                // its button description is empty, when the SSID contains the configured Wi-Fi
                // tag, and when NetCheck.isAdmitNet() returns false.
                if (NetWorkUtil.isConnectedByWifi()) {
                    NetInfo netInfo = Global.getNetInfo();
                    if (netInfo == null || TextUtils.isEmpty(netInfo.getButtonDes())) {
                        if (NetCheck.getInstance().getSsid().contains(Global.getAppConfig().getDafengWifiTag())) {
                            if (!NetCheck.getInstance().isAdmitNet()) {
                                L.e("webviewfragment");
                                ProxySetting.setProxy(mWebView, head, Integer.parseInt(tail));
                            }
                        }
                    }
                }
            }
        }
        // Fresh clients are installed on every refresh; the chrome client shows load progress as a
        // percentage in mProgressText.
        mWebView.setWebViewClient(new CynotoWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressText.setText(newProgress + "%");
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            } 
            
        });
    }
    /**
     * Used for the first load and for every in-view navigation, so each request carries the app's
     * User-Agent.
     */
    private Map<String, String> getHeaders(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("User-Agent", Global.getUserAgent());
        return map;
    }
    /**
     * Returns the input unchanged when the URL is malformed, when there is no app config, or when
     * its host differs from the host of the config's mobile address.
     */
    private String constructUrl(String bannerUrl){
        try {
            
            URL bannerUrlObj = new URL(bannerUrl);
            if (Global.getAppConfig() == null) {
                return bannerUrl;
            }
            URL mobileUrlObj = new URL(Global.getAppConfig().getMobile());
            // Only links on the configured mobile host are rebuilt, by splitting their query into
            // a map and passing it to URLUtils.updateUrlWithQuery.
            if(!TextUtils.isEmpty(bannerUrlObj.getHost()) && bannerUrlObj.getHost().equalsIgnoreCase(mobileUrlObj.getHost())){
                Map<String,Object> params =  URLUtils.splitURLQuery(bannerUrlObj);
                bannerUrl = URLUtils.updateUrlWithQuery(bannerUrl, params);
            }
        } catch (MalformedURLException e) {
        }
        return bannerUrl;
    }
    
    private class CynotoWebViewClient extends WebViewClient{


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // By Java precedence the test reads as (non-http scheme) OR (URL not trusted by
            // WebviewActivity.isTrustedUrl for mUrl); for example "tel:123" always goes outside.
            String scheme = Uri.parse(url).getScheme();
            // a link away from the tab's site opens outside, so no outside page gets the bridge
            if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) || !WebviewActivity.isTrustedUrl(url, mUrl)) {
                try {
                    Intent intent;
                    // "intent:" links are parsed into the intent they describe; any other outside
                    // link is opened with ACTION_VIEW.
                    if ("intent".equalsIgnoreCase(scheme)) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    // If no activity can take the link or parsing fails, the error is only logged
                    // and the WebView still stays on the current page.
                    L.e("WebViewFragment.shouldOverrideUrlLoading:" + e);
                }
                return true;
            }
            // Allowed links are reloaded by hand rather than returning false, so the User-Agent
            // header is sent again; returning true in both branches stops the WebView's own load.
            view.loadUrl(url,getHeaders());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The page is hidden and the refresh panel shown; the flag keeps onPageFinished, which
            // still fires after an error, from showing the failed page.
            mWebView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            refreshLoyout.setVisibility(View.VISIBLE);
            isLoadError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error the loading overlay stays hidden only because onReceivedError already
            // hid it.
            if(!isLoadError){
                closeProgressDialog();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isOK  = false;
        // Request codes 1 to 3 each report to the JavaScript bridge whether the started activity
        // returned RESULT_OK; any other code is ignored.
        switch (requestCode) {
        case 1:
            if(resultCode == Activity.RESULT_OK){
                isOK = true;
            }
            jsApi.callBack(isOK);
            break;
        case 2:
            isOK = false;
            if(resultCode == Activity.RESULT_OK){
                isOK = true;
            }
            String result = null;
            
            jsApi.callBack(isOK,result);
            break;
        case 3:
            if(resultCode == Activity.RESULT_OK){
                isOK = true;
            }
            jsApi.callBack(isOK);
            break;
        }
    }

   
}
