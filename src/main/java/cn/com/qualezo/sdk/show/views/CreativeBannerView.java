/*
 * Banner view that shows an HTML creative in a web view and can lay a small white text label over
 * one corner. The constructor only builds the web view and, when label text exists, the label.
 * Sizing, label placement and HTML loading all wait for onAttachedToWindow, which runs them on
 * each attach in that order and then fires the focus track unless noticeSent is already set.
 * Detaching notifies viewStateListener.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.conListener.MplusFocusTrackListener;
import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class CreativeBannerView extends MplusMaterialLayout {
    private MplusWebView webView;
    
    /**
     * layoutLabel falls back to bottom-left for any other value. The value is read only on attach,
     * so set it before the view is attached.
     */
    private int labelGravity = 2;//1->topleft,2->bottomleft,3->topright,4->bottomright
    private MMaterial labelMaterial; 
    private TextView labelView;
    private MplusFocusTrackListener focusListener; 
    MplusOnTouchListener touchListener;
    
    public CreativeBannerView(Context context, MMaterial material, MMaterial _labelMaterial) {
        super(context);
        
        this.material = material;
        this.labelMaterial = _labelMaterial;
        
        createWebView();
        createLabel();
    }

    /**
     * Percent of fittedWidth to the material width, e.g. fitted 480 over 320 gives 1.50, i.e. 150.
     * Stays 100 when either width is not positive.
     */
    private int initDisplayMetrics() {

        int scale = 100; // 100%

        try {
            // A zero material width skips the ratio and leaves the scale at 100.
            if (material != null && material.getWidth() != 0) {

                int expectedwidth = material.getWidth();

                if (fittedWidth > 0 && expectedwidth > 0) {
                    // The ratio is formatted to two decimals and parsed back before multiplying by
                    // 100. For example, fitted 240 over width 320 formats as "0.75" and gives 75.
                    // The int cast then drops any fraction left by the double multiply.
                    String scaleText = String.format(Locale.US, "%.2f",
                            (double) fittedWidth / expectedwidth);// double计算有误差
                    scale = (int) (Double.valueOf(scaleText) * 100);
                }
            }
        } catch (NumberFormatException nfe) {
            // On a parse failure the scale stays at 100.
            MLogUtil.addErrorLog("scale error =" + nfe.getMessage());
        }

        return scale;
    }

    /**
     * If the parent is not a ViewGroup, the web view keeps the centred WRAP_CONTENT params from
     * createWebView and is still added.
     */
    private void layoutWebView() {
        if (getParent() instanceof ViewGroup) {
            // This must run before initDisplayMetrics, which reads the fittedWidth that
            // computeFittedSize fills from the parent's current size.
            computeFittedSize(((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());

            int _scale = initDisplayMetrics();

            // The initial scale is applied only below API 19. From 19 on, only the fitted layout
            // size changes.
            if (Build.VERSION.SDK_INT < 19) {
                MLogUtil.addLog("scale = " + _scale);
                webView.setInitialScale(_scale);
            }
            
            // The cast holds because createWebView gave the web view FrameLayout params.
            FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            webViewLayoutParams.width = fittedWidth;
            webViewLayoutParams.height = fittedHeight;
            webViewLayoutParams.gravity = Gravity.CENTER;
            webView.setLayoutParams(webViewLayoutParams);
        }

        // The view is added only on the first attach, because adding a view that already has a
        // parent throws on Android.
        if (webView.getParent() == null) {
            addView(webView);
        }
    }
    
    private void layoutLabel() {
        // labelView is null when createLabel found no text, so the whole label step is skipped.
        if (labelView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) labelView.getLayoutParams();
            switch (labelGravity) {
            case 1:
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 3:
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 4:
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            }
            labelView.setLayoutParams(layoutParams);
            
            String labelText  = "";
            try {
                // The text is URL-decoded as UTF-8, so plus signs become spaces and percent
                // escapes become characters. If the encoding is unsupported, the label is left
                // empty.
                labelText = URLDecoder.decode(labelMaterial.getText(), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            
            labelView.setText(labelText);
            // The label is added after the web view, so the FrameLayout draws it on top.
            if (labelView.getParent() == null) {
                addView(labelView);
            }
        }
    }
    
    
    /**
     * noticeSent makes the focus track fire only once per view, even across re-attachment.
     */
    private void fireFocusTrack() {
        if (!noticeSent) {
            // The flag is set even when no listener is registered. A listener set after the first
            // attach therefore never gets this event.
            if (focusListener != null) {
                focusListener.trackFocusShown();
            }
            noticeSent = true;
        }
    }

    /**
     * Runs on every attach, so the HTML is reloaded each time the view is re-attached. With null
     * material, nothing loads.
     */
    private void loadCreative() {

        if (material != null) {
            if (material.ismTransparent()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            
            webView.setTransparent(material.ismTransparent());
            
            String html = material.getcHtmlData();
            
            // The HTML is loaded with a null base URL and no history URL.
            webView.loadDataWithBaseURL(null, html,
                    "text/html", "utf-8", null);
        }
    }

    /**
     * The size stays WRAP_CONTENT until layoutWebView sets the fitted width and height. Touches on
     * the web view go through a TouchForwarder built from this view.
     */
    private void createWebView() {
        webView = new MplusWebView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        webView.setLayoutParams(params);
        webView.setExpandable(false);
        webView.setOnTouchListener(new TouchForwarder(this));
    }
    
    private void createLabel() {
        // A label is built only when labelMaterial has non-empty text.
        if (labelMaterial != null && !StringUtil.isEmptyString(labelMaterial.getText())) {
            labelView = new TextView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Margins are 20 px on each side. The initial bottom-left gravity is replaced by
            // labelGravity in layoutLabel.
            layoutParams.setMargins(20,20,20,20);
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            labelView.setTextSize(10);
            labelView.setLayoutParams(layoutParams);
            // The label is kept to one line and long text ends in an ellipsis.
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            labelView.setTextColor(Color.WHITE);
        }
    }
    
    //event handling
    public void setLabelGravity(int labelGravity) {
        this.labelGravity = labelGravity;
    }

    public void setFocusListener(MplusFocusTrackListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setTouchListener(MplusOnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        //layout & fire events
        layoutWebView();
        // The label is laid out after the web view so it is added as the later, upper child.
        layoutLabel();
        
        loadCreative();
        
        // The focus track is fired after loading has started, not when the page has finished.
        fireFocusTrack();
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Each detach notifies the state listener, if one is set.
        if (viewStateListener != null) {
            viewStateListener.onViewStateChanged();
        }
    }
}
