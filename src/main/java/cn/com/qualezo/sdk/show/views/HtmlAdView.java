/*
 * Shows an HTML ad inside a video-ad container. On attach it sizes a web view to the parent, loads
 * the material's HTML, sets up the close button, starts a close countdown and reports completion.
 * startVideo and resumeVideo pause and resume that countdown. Detaching stops it, releases the
 * inherited timer and notifies the launch and view-state listeners. setCountdownSeconds must be
 * called before attach, because the countdown length is read when the timer is created.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

import java.util.Locale;

/**
 * Html广告页面
 */
public class HtmlAdView extends VideoAdView {
    private MplusWebView webView;
    /**
     * 关闭倒计时
     */
    int displaySeconds;
    private TickTimer displayTimer;

    public HtmlAdView(Context context) {
        super(context);
        initWebView();
        initDisplayMetrics();
    }

    /**
     * 根据素材宽度计算缩放比例
     */
    private int computeScale() {
        // 100 means no scaling, and it is kept when there is no material, its width is not
        // positive, or fittedWidth is not positive.
        int scale = 100;
        try {
            if (material != null && material.getWidth() != 0) {
                int width = material.getWidth();
                if (fittedWidth > 0 && width > 0) {
                    // The ratio is rounded to two decimals through a US-locale string, so the
                    // decimal point always parses, and then turned into a percent. Example:
                    // fittedWidth 540 and width 720 give "0.75", so scale is 75.
                    scale = (int) (Double.valueOf(String.format(Locale.US, "%.2f", (double) fittedWidth / width)) * 100);
                }
            }

        } catch (NumberFormatException e) {
            MLogUtil.addErrorLog("scale error =" + e.getMessage());
        }
        return scale;
    }

    private void attachWebView() {
        // Sizing needs the parent's dimensions, so it is skipped when the parent is not a
        // ViewGroup and the web view keeps its wrap-content layout.
        if (getParent() instanceof ViewGroup) {
            computeFittedSize(((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());

            int scale = computeScale();
            // The initial scale is applied only below API 19.
            if (Build.VERSION.SDK_INT < 19) {
                try {
                    MLogUtil.addLog("scale = " + scale);
                    webView.setInitialScale(scale);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The cast relies on the FrameLayout params set in initWebView.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
            params.width = fittedWidth;
            params.height = fittedHeight;
            params.gravity = Gravity.CENTER;
            webView.setLayoutParams(params);

        }

        // The parent check prevents a second addView on a repeated attach, which would throw
        // because the web view already has a parent.
        if (webView.getParent() == null) {
            addView(webView);
        }

        loadContent();
    }

    private void startCountdown() {
        // The duration is displaySeconds in milliseconds with one-second ticks; for example, 5
        // seconds gives 5000 ms and five ticks.
        displayTimer = new CloseCountDownTimer(this, displaySeconds * 1000, 1000);
        displayTimer.start();
    }

    private void loadContent() {
        if (material != null) {
            // A transparent material also clears the web view's background color, in addition to
            // setting its transparent flag.
            if (material.ismTransparent()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            webView.setTransparent(material.ismTransparent());

            String html = material.getcHtmlData();
            // With a null base URL, relative URLs in the HTML have no page address to resolve
            // against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        }
    }

    private void initWebView() {
        webView = new MplusWebView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(layoutParams);
        webView.setExpandable(false);
        webView.setOnTouchListener(new HtmlAdTouchListener(this));
    }

    /**
     * 设置关闭倒计时的秒数
     */
    public void setCountdownSeconds(int value) {
        this.displaySeconds = value;
    }

    @Override
    public void startVideo() {
        super.startVideo();
        // displayTimer is created in onAttachedToWindow, so this expects the view to have been
        // attached first.
        displayTimer.pause();

    }

    @Override
    public void resumeVideo() {
        super.resumeVideo();
        displayTimer.resume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachWebView();
        setupCloseButton(this);
        // The inherited countdown is paused before this view's own close countdown starts.
        pauseCountDown();
        startCountdown();

        // Completion is reported as soon as the HTML load is requested, not when the page
        // finishes.
        notifyCompleted();
    }

    @Override
    public void onDetachedFromWindow() {
        // The inherited timer and the close countdown are both stopped before the listeners learn
        // that the view is gone.
        releaseTimer();
        if (displayTimer != null) {
            displayTimer.stop();
            displayTimer = null;
        }
        if (this.videoLaunchListener != null) {
            this.videoLaunchListener.onVideoResume();
        }
        super.onDetachedFromWindow();
        if (this.viewStateListener != null) {
            this.viewStateListener.onViewStateChanged();
        }
    }

}
