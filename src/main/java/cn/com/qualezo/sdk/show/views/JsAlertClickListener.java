/*
 * Button handler for the alert dialog that WebChromeHandler builds: a click confirms the pending
 * JsResult, letting the page's blocked script continue.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertClickListener implements DialogInterface.OnClickListener {
	final JsResult result;
	final WebChromeHandler parent;
	JsAlertClickListener(WebChromeHandler webChromeHandler,JsResult result) {
		this.parent=webChromeHandler;
		this.result=result;
	}

	@Override
	public void onClick(DialogInterface dialogInterface,
			int i) {
		result.confirm();
	}
}
