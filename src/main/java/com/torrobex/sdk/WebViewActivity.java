/*
 * Shows the page named by the "mUrlPath" intent extra in a WebView that fills the screen and is
 * built in onCreate. The resume, pause and destroy callbacks hand that view to the shared
 * WebViewHelper, and back presses first step through the view's own history.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elderix.sdk.ui.display.WebViewHelper;

/**
 * Opens an ad's landing page (the "mUrlPath" extra, an http or https URL) inside the app.
 */
public class WebViewActivity extends Activity {

    private WebView webView = null;
    private WebViewHelper webViewHelper = new WebViewHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("mUrlPath");
        }
        // With no extra, the activity closes before any WebView exists. webView then stays null,
        // and onDestroy still runs after a finish() from onCreate, which is why the later
        // callbacks check for null.
        if (url == null) {
            finish();
            return;
        }

        this.webView = new WebView(this);
        this.webViewHelper.configureSettings(this.webView.getSettings());
        // Links keep opening in this view rather than in a browser.
        this.webView.setWebViewClient(new WebViewClient());
        setContentView(this.webView);
        this.webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webViewHelper.invokeLifecycle(this.webView, "onResume");
        }
    }

    @Override
    protected void onPause() {
        if (this.webView != null) {
            this.webViewHelper.invokeLifecycle(this.webView, "onPause");
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page until there is none, then leaves the activity.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            this.webViewHelper.destroyWebView(new Handler(), this.webView, null);
            // Cleared so later callbacks skip the view they just destroyed.
            this.webView = null;
        }
        super.onDestroy();
    }
}
