/*
 * Downloads a picture named in a JSON argument on a background thread, saves it through
 * MplusDeviceActions.savePicture and reports the outcome to the MplusJavascriptInterface's
 * handler. Each path sends message 1009 with a storePicture boolean; a failure by exception also
 * sends 1010 carrying error.Message and error.Action, and logs it.
 */
package cn.com.qualezo.sdk.show.listener;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import cn.com.qualezo.sdk.show.util.CookieHttpLoader;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

class StorePictureThread extends Thread {
	final String jsonArgs;
	final MplusJavascriptInterface javascriptInterface;

	StorePictureThread(MplusJavascriptInterface straight, String string) {
		this.javascriptInterface = straight;
		this.jsonArgs = string;
	}

	public void run() {
		try {
			JSONObject json = new JSONObject(this.jsonArgs);
			// The url value is URL-decoded as UTF-8 before loading, so "a%20b" becomes "a b".
			String url = URLDecoder.decode(
					MplusJavascriptInterface.getJsonValue(json, "url"), "utf-8");
			byte[] pictureBytes = CookieHttpLoader.loadBytes(url);
			// Null bytes from the loader report false without any error message.
			if (pictureBytes != null) {
				Bitmap bitmap = StreamUtil.bytesToBitmap(pictureBytes);
				// The millisecond timestamp gives successive saves distinct file names.
				String fileName = "picture-" + System.currentTimeMillis() + ".jpg";
				MplusDeviceActions.savePicture(this.javascriptInterface.context,
						bitmap, fileName);
				Message message = this.javascriptInterface.handler.obtainMessage(1009);
				Bundle bundle = new Bundle();
				bundle.putBoolean("storePicture", true);
				message.setData(bundle);
				this.javascriptInterface.handler.sendMessage(message);
			} else {
				Message message = this.javascriptInterface.handler.obtainMessage(1009);
				Bundle bundle = new Bundle();
				bundle.putBoolean("storePicture", false);
				message.setData(bundle);
				this.javascriptInterface.handler.sendMessage(message);
			}
		} catch (Exception exception) {
			// Any exception from JSON parsing, decoding, loading or saving lands here: the false
			// result is sent first, then a separate error message naming the storePicture action.
			Message message = this.javascriptInterface.handler.obtainMessage(1009);
			Bundle bundle = new Bundle();
			bundle.putBoolean("storePicture", false);
			message.setData(bundle);
			this.javascriptInterface.handler.sendMessage(message);
			String errorMessage = "Exception storePicture event javascript: " + exception.getMessage();
			Message errorMsg = this.javascriptInterface.handler.obtainMessage(1010);
			Bundle errorData = new Bundle();
			errorData.putString("error.Message", errorMessage);
			errorData.putString("error.Action", "storePicture");
			errorMsg.setData(errorData);
			this.javascriptInterface.handler.sendMessage(errorMsg);
			MLogUtil.addErrorLog(errorMessage);
			return;
		}
	}
}
