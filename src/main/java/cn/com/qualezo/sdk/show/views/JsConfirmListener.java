package cn.com.qualezo.sdk.show.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Closes a page's JavaScript alert: when the dialog's button is pressed it confirms the JsResult,
 * which lets the page continue.
 */
class JsConfirmListener implements DialogInterface.OnClickListener {
	final BrowserChromeClient owner;
	final JsResult result;

	JsConfirmListener(BrowserChromeClient owner, JsResult result){
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
