/*
 * Root layout of ViewWrapperDialog that dismisses the dialog as soon as the wrapped content view
 * is removed from it; removing any other child has no effect.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

class DismissLayout extends RelativeLayout {
    final ViewWrapperDialog owner;


    DismissLayout(ViewWrapperDialog viewwrapperdialog, Context context) {
    	
        super(context);
        owner = viewwrapperdialog;
    }

    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        if(view.equals(owner.content))
            owner.dismiss();
    }
}
