/*
 * Web view client for SkipAdDialog that, when a page finishes loading, first notifies the loaded
 * listener and then starts the dialog's countdown, so the skip timer only runs once content has
 * loaded.
 */
package cn.com.qualezo.sdk.show.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

	class AdWebViewClient extends WebViewClient {
	    final SkipAdDialog owner;
	
	
	    AdWebViewClient(SkipAdDialog skipAdDialog) {
	        owner  = skipAdDialog;
	    }
	
	     
	    public void onPageFinished(WebView view, String url)
	    {
	        super.onPageFinished(view, url);
	        if (owner.loadedListener != null) {
	        	owner.loadedListener.onWebViewLoaded();
	        }
	        owner.fsTimer.start();
	    }
	}
