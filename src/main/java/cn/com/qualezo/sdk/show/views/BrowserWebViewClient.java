/*
 * Drives the in-app browser's page events, keeping all state in fields of the shared
 * MplusBrowserView. It records the first .jpg or .png resource loaded. When a page finishes and
 * looks settled, it enables expanding, injects the SDK script a single time and removes the
 * loading animation. Clicked http and https links load in the same web view with a Referer header
 * and raise a pending-load counter, which onPageFinished lowers again. Links with mailto, sms, tel
 * or other schemes go to the mail and SMS helpers or to other apps through intents.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class BrowserWebViewClient extends WebViewClient {
    final MplusBrowserView browserView;

    BrowserWebViewClient(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public void onLoadResource(WebView view, String url)  {

        //记录第一个加载的图片地址
        if (browserView.firstImageFound == false) {

            if (url.endsWith(".jpg") || url.endsWith(".png")) {
                browserView.firstImageUrl = url;
                browserView.firstImageFound = true;
            }
        }

        super.onLoadResource(view, url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // Paired with the increment for each intercepted http(s) link; the page counts as
            // settled when the count reaches zero.
            browserView.pendingLoads--;
            WebView.HitTestResult hr = view.getHitTestResult();
            int hitTestResultType = WebView.HitTestResult.UNKNOWN_TYPE;
            if (hr != null) {
                hitTestResultType = hr.getType();
            }
            // Proceeds when the hit test reports a known element type or no intercepted loads are
            // outstanding. Example: with two link loads in flight pendingLoads is 2; the first
            // finish drops it to 1, and with an UNKNOWN_TYPE hit test the block is skipped until
            // the second finish brings it to 0.
            if (hitTestResultType != WebView.HitTestResult.UNKNOWN_TYPE || browserView.pendingLoads == 0) {
                if (browserView.webView != null) {
                    browserView.webView.setExpandable(true);
                }
                //脚本只注入一次
                if (browserView.scriptInjected == false) {

                    if (browserView.webView != null) {
                        // 第一步将屏幕的类型通知js
                        browserView.webView.loadUrl("javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('notice', {'action':'setDisplay','display':'android'});}");
                    }

                    // 加载javaScript
                    if (browserView.webView != null) {
                        // The injected function returns early when window.sdkDeviceInfo already
                        // exists. Otherwise it inserts a script element first in head, or first in
                        // the root element when there is no head.
                        browserView.webView.loadUrl("javascript:(function(){if(typeof window.sdkDeviceInfo!=='undefined'){return;}var dom=document.head?document.head:document.firstElementChild,sn=document.createElement('script');sn.type='text/javascript';sn.src='https://static.cdn.example/acsdk.js';dom.insertBefore(sn,dom.firstChild);})();");
                        browserView.scriptInjected = true;
                        MLogUtil.addLog("加载acsdk.JS");
                    }
                }


                // Hiding, stopping and nulling loadingView makes later calls skip this block, so
                // the animation is dismissed on the first settled finish.
                if (browserView.loadingView != null) {
                    browserView.loadingView.setVisibility(View.GONE);
                    browserView.loadingView.stopGif();
                    browserView.loadingView = null;
                }
            }
        } catch (Exception e) {
            // An exception in the steps above still dismisses the loading animation, so it is not
            // left running.
            MLogUtil.addLog("AdBrowserView onPageFinished error " + e.getMessage());
            if (browserView.loadingView != null) {
                browserView.loadingView.setVisibility(View.GONE);
                browserView.loadingView.stopGif();
                browserView.loadingView = null;
            }
        }

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println("Sam Lee  Test  shouldOverrideUrlLoading  ");
        try {

            Uri uri = Uri.parse(url);
            // Any intercepted link dismisses the loading animation, whatever its scheme.
            if (browserView.loadingView != null) {
                browserView.loadingView.setVisibility(View.GONE);
                browserView.loadingView.stopGif();
                browserView.loadingView = null;
            }

            // The scheme check ignores case; http(s) links stay inside this web view and count as
            // pending until onPageFinished.
            if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {
                browserView.pendingLoads++;

                Map<String, String> extraHeader = new HashMap<String, String>();
                // The current page URL, when there is one, goes out as the Referer of the next
                // request.
                if (view.getUrl() != null) {
                    extraHeader.put("Referer", view.getUrl());
                }

                view.loadUrl(url, extraHeader);
            } else if (uri.getScheme().equalsIgnoreCase("mailto")) {
                //邮件链接
                StreamUtil.sendMail(browserView, URLDecoder.decode(url, "utf-8"));
            } else if (uri.getScheme().equalsIgnoreCase("sms")) {

                // If the SMS helper throws, the sms: URI is handed to any app that can view it
                // instead.
                try {
                    StreamUtil.sendSms(browserView, URLDecoder.decode(url, "utf-8"));

                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK is added to the ACTION_VIEW intents; the tel: dial
                    // intent below is started without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserView.startActivity(intent);
                }
            }
            //拨打电话
            else if (uri.getScheme().equalsIgnoreCase("tel")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                browserView.startActivity(intent);
            } else {
                //处理自定义Scheme
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserView.startActivity(intent);
            }

        } catch (Exception e) {
            // A URL with no scheme makes getScheme return null, so the equalsIgnoreCase calls
            // throw and end up here.
            MLogUtil.addLog("AdBrowserView shouldOverrideUrlLoading error " + e.getMessage());
        }

        // Returns true in every case, so the WebView never does its default navigation and every
        // load goes through the branches above.
        return true;
    }
}
