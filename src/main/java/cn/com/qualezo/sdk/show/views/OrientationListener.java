/*
 * Resizes an ExpandDialog after an orientation change. It recomputes the screen width and the
 * height less the top inset, writes them into the existing layout params of the root, content and
 * web view, then resizes the window. All of this runs under the dialog's lock.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

import cn.com.qualezo.sdk.show.listener.MplusOrientationChangeListener;
import cn.com.qualezo.sdk.util.MLogUtil;

class OrientationListener implements MplusOrientationChangeListener {
    final ExpandDialog owner;


    OrientationListener(ExpandDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        synchronized (owner.lock) {
            MLogUtil.addLog("expandDialog onOrientationChanged");
            // Before ExpandDialog.onCreate has built the layouts these are null, so changes that
            // arrive that early are ignored.
            if (owner.rootLayout == null || owner.contentLayout == null || owner.webView == null) {
                return;
            }
                
            Rect visibleFrame= new Rect();
            // With a non-Activity context the rect stays empty, so the full display height is
            // used.
            if(owner.context instanceof Activity){
            	Window window= ((Activity)owner.context).getWindow(); 
                window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            }
          
                 
            owner. screenWidth = owner.displayMetrics.widthPixels;
            owner.screenHeight = owner.displayMetrics.heightPixels - visibleFrame.top;
            
            
            owner.rootLayout.getLayoutParams().width = owner.screenWidth;
            owner.rootLayout.getLayoutParams().height = owner.screenHeight;
            
            owner.contentLayout.getLayoutParams().width = owner.screenWidth;
            owner.contentLayout.getLayoutParams().height = owner.screenHeight;
            
            owner.webView.getLayoutParams().width = owner.screenWidth;
            owner.webView.getLayoutParams().height = owner.screenHeight;
        
 
            
            owner.getWindow().setLayout(owner.screenWidth, owner.screenHeight); 
        }
    }
}
