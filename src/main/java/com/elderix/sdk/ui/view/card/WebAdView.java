/*
 * Shows a web page ad: attachTo builds the WebView, hands it to the renderer and loads the page
 * URL at once. A timeout runnable posted on the handler dismisses the ad unless onPageFinished has
 * set pageLoaded first. Attach and detach resume and pause the WebView by name through the helper,
 * and destroy cancels the timeout before the WebView is torn down.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.ui.display.WebViewHelper;

/**
 * Web page ad: the page whose URL is the INFO text asset fills the container. Link clicks go to
 * handleUrlClick; the page runs only while the view is attached.
 */
public class WebAdView extends AdBaseView {

    /**
     * A page that has not finished loading by then dismisses the ad.
     */
    private static final long LOAD_TIMEOUT_MS = 15000L;

    protected WebView webView = null;

    /**
     * Set by any finished page load and never reset here.
     */
    protected boolean pageLoaded = false;

    protected boolean dismissEnabled = true;

    private final WebViewHelper webViewHelper = new WebViewHelper();

    protected Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // A page that finished after this runnable was queued still prevents the dismissal.
            if (!pageLoaded && showCallback != null) showCallback.onDismiss();
        }
    };

    public WebAdView(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
        super(context, adType, adModel, listener);
    }

    @Override
    public int getLayoutWidth() {
        // Uses the container's layout width once the container has layout params, and falls back
        // to the ad width before that; getLayoutHeight does the same for height.
        return container != null && container.getLayoutParams() != null ? container.getLayoutParams().width : getAdWidth();
    }

    @Override
    public int getLayoutHeight() {
        return container != null && container.getLayoutParams() != null ? container.getLayoutParams().height : getAdHeight();
    }

    @Override
    public void attachTo(RelativeLayout rl) {
        super.attachTo(rl);

        webView = new WebView(context);
        webView.setId(10001);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(matchParent, matchParent));
        webViewHelper.configureSettings(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow the link itself, which is what the base
                // handleUrlClick gives.
                return handleUrlClick(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // Cancels the load timeout before the subclass hook runs.
                if (handler != null) handler.removeCallbacks(delayedRunnable);
                WebAdView.this.onPageFinished();
            }
        });
        rl.addView(webView);

        if (adRenderer != null) adRenderer.attachWebView(webView);

        TextAsset page = (TextAsset) adModel.getAsset(AssetKey.INFO);
        // A missing or empty INFO text loads nothing and posts no timeout, so the ad is not
        // dismissed for a slow load.
        if (page != null && page.getText().length() > 0) {
            webView.loadUrl(page.getText());
            if (handler != null) handler.postDelayed(delayedRunnable, LOAD_TIMEOUT_MS);
        }
    }

    /**
     * True when the click was handled here and the web view must not follow the link.
     */
    protected boolean handleUrlClick(WebView view, String url) {
        return false;
    }

    protected void onPageFinished() {
    }

    @Override
    public boolean attach() {
        if (!super.attach()) return false;
        // The helper is given the lifecycle method name: attach resumes the page and detach pauses
        // it.
        webViewHelper.invokeLifecycle(webView, "onResume");
        return true;
    }

    @Override
    public boolean detach() {
        if (!super.detach()) return false;
        webViewHelper.invokeLifecycle(webView, "onPause");
        return true;
    }

    @Override
    public void destroy() {
        // The timeout is removed first so it cannot dismiss the ad once the WebView is gone.
        if (handler != null) handler.removeCallbacks(delayedRunnable);
        webViewHelper.destroyWebView(handler, webView, null);
        webView = null;
        super.destroy();
    }
}
