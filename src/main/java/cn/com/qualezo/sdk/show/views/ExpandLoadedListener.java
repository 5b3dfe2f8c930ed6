/*
 * Load callback for ExpandDialog2's web view. It forwards the load to the dialog's own
 * loadedListener, reads expand properties from the page's JavaScript bundle for MRAID material,
 * and stores them on the dialog. When the creative does not use its own close control, it shows
 * the close button with the packaged close image. Non-MRAID material passes a null bundle, so the
 * default properties apply.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;
import cn.com.qualezo.sdk.show.util.ResourceImageCache;

class ExpandLoadedListener implements MplusWebViewLoadedListener {
    final ExpandDialog2 dialog;

    ExpandLoadedListener(ExpandDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onWebViewLoaded() {
        if (dialog.loadedListener != null)
            dialog.loadedListener.onWebViewLoaded();
        Bundle bundle = null;
        if (dialog.material.ismMraid()) {
            bundle = dialog.webView.getJavascriptInterface().getItstBundler();
        }

        // Replaced on every load. The result is null if displayMetrics is not yet set, and then
        // the button stays hidden.
        dialog.expandProperties = dialog.parseExpandProperties(bundle);

        // Update button state based on useCustomClose property of expandProperties
        if (dialog.expandProperties != null && dialog.expandProperties.useCustomClose != null && !dialog.expandProperties.useCustomClose) {
            Bitmap bitmap = ResourceImageCache.getBitmap(dialog.context, "mplus_mraid_close.png");
            // The button is made visible only when useCustomClose is false.
            dialog.closeButton.setVisibility(View.VISIBLE);
            dialog.closeButton.setImageBitmap(bitmap);
            dialog.closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dialog.closeButton.requestLayout();
        }
    }
}
