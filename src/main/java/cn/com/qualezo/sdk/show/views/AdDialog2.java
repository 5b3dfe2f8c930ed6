/*
 * A full-screen dialog that holds an ad material and an optional web view, and passes ad data on
 * to that web view once it exists.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MMaterial;

public class AdDialog2 extends Dialog {

    public MplusWebView webView;
    protected Context context;
    protected MMaterial material;

    protected WindowManager.LayoutParams windowParams;
    protected DisplayMetrics displayMetrics;
    protected int width;

    protected int height;


    public AdDialog2(Context context, MMaterial material) {
        // android.R.style.Theme gives the dialog the platform's base Theme style instead of the
        // default dialog theme.
        super(context,android.R.style.Theme);
        this.context = context;
        this.material = material;
        // Only an Activity context can become the owner activity; with any other context the
        // dialog has no owner activity.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }


    }

    /**
     * Does nothing while webView is null, so an ad entity set before the web view is assigned is
     * dropped.
     */
    public void setAdEntity(MAdEntity mAdEntity) {
        if (webView != null) {
            webView.setAdEntity(mAdEntity);
        }
    }

}
