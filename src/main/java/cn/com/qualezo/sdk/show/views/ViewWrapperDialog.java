/*
 * Full-screen dialog that wraps an arbitrary view. onCreate places the view to fill a
 * DismissLayout root, so removing it from that layout closes the dialog. The window's original
 * attributes are copied before dimming is turned off and are put back in dismiss.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ViewWrapperDialog extends Dialog {
    private WindowManager.LayoutParams savedWindowParams; 
    View content;
    private RelativeLayout contentLayout;
    private Context context;
    
     

    public ViewWrapperDialog(Context context, View content)
    {
        super(context, android.R.style.Theme);
        // An Activity context is also registered as the owner activity.
        if(context instanceof Activity)
            setOwnerActivity((Activity)context);
        this.context = context;
        this.content = content;
    }
    
    public void dismiss() {
        // savedWindowParams is null until onCreate runs, so dismissing before creation skips the
        // restore.
        if (savedWindowParams != null)
            getWindow().setAttributes(savedWindowParams);
        super.dismiss();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colordrawable = new ColorDrawable(0xff000000);
        getWindow().setBackgroundDrawable(colordrawable);
        contentLayout = new DismissLayout(this, context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);
        // With null content the root stays empty, and DismissLayout then never triggers a dismiss.
        if(content != null)
        {
            content.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentLayout.addView(content);
        }
        Window window = getWindow();
        android.view.WindowManager.LayoutParams layoutparams = window.getAttributes();
        // The copy is taken before dimAmount is zeroed on the live attributes object, so it keeps
        // the original dim value.
        savedWindowParams = new WindowManager.LayoutParams();
        savedWindowParams.copyFrom(window.getAttributes());
        layoutparams.dimAmount = 0.0F;
        window.setAttributes(layoutparams);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so only dismiss or removing the content closes the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
