/*
 * Runs SkipAdDialog's playback commands on this handler's thread: what 0 binds the web view and
 * what 1 loads SDK info. Both are skipped once dismiss has set the web view to null.
 */
package cn.com.qualezo.sdk.show.views;

import android.os.Handler;
import android.os.Message;

	class WebMessageHandler extends Handler {
	    final SkipAdDialog owner;
	
	
	    WebMessageHandler(SkipAdDialog skipAdDialog) {
	        owner = skipAdDialog;
	    }
	
	    public void handleMessage(Message message) {
	        if (message.what == 0) {
	            if (owner.webView != null)
	                owner.webView.bindWebView();
	        } else if (message.what == 1 && owner.webView != null) {
	            owner.webView.loadSdkInfo();
	        }
	        super.handleMessage(message);
	    }
	}
