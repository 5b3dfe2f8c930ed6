/*
 * Configures WebView settings for ad content and tears WebViews down. Lifecycle calls are made
 * directly, or by reflection below API 11 for anything other than onDestroy.
 */
package com.elderix.sdk.ui.display;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewHelper {

    public interface DestroyCallback {
        void onDestroyed();
    }

    private boolean supportsApi11 = Build.VERSION.SDK_INT >= 11;

    @SuppressLint("SetJavaScriptEnabled")
    public void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Returns without calling back if the view or its settings are null. Otherwise it hides the
     * view, destroys it through invokeLifecycle, and then notifies the callback; the handler is
     * not used.
     */
    public void destroyWebView(Handler handler, final WebView webView, final DestroyCallback callback) {

        if (webView == null || webView.getSettings() == null) {
            return;
        }

        if (supportsApi11) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setVisibility(View.GONE);

        invokeLifecycle(webView, "onDestroy");

        if (callback != null) {
            callback.onDestroyed();
        }
    }

    /**
     * onDestroy clears the cache, detaches the view from its parent, clears history and then
     * destroys it. Names other than the three handled ones do nothing on this path.
     */
    public void invokeLifecycle(WebView webView, String func) {

        if (webView == null) {
            return;
        }

        if (supportsApi11 || func.equals("onDestroy")) {

            if (func.equals("onResume")) {
                webView.onResume();
            } else if (func.equals("onPause")) {
                webView.onPause();
            } else if (func.equals("onDestroy")) {
                webView.clearCache(true);
                ViewGroup parent = (ViewGroup)(webView.getParent());
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.clearHistory();
                webView.destroy();
            }
        } else {
            invokeReflective(webView, func);
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; every Error and Exception
     * is ignored, so a missing method has no effect.
     */
    private void invokeReflective(WebView webView, String func) {
        try {
            java.lang.Class
            .forName("android.webkit.WebView")
            .getMethod(func, (Class[])null)
            .invoke(webView, (Object[])null);
        } catch (Error e) {
            ;
        } catch  (Exception e) {
            ;
        }
    }

}
