/*
 * View that inflates its own layout and shows a bundled HTML page from the app assets in its
 * WebView, with JavaScript turned on.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import zentaria.hi.wifi.R;

public class LibandWebview extends LinearLayout {

    private Context mContext;

    public LibandWebview(Context context) {
        this(context, null);
    }

    public LibandWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.initView();
    }

    private WebView wv;
    private void initView() {
        LinearLayout mLayout = (LinearLayout) View.inflate(mContext, R.layout.layout_index_module_libang, null);
        addView(mLayout);
        
        wv = (WebView) mLayout.findViewById(R.id.liband_webview);
    	// JavaScript is enabled before loadUrl so the page's scripts run from its first load.
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.loadUrl("file:///android_asset/view/adinall_libang.html");

    }
    
}
