package cn.com.qualezo.sdk.show.views;

import android.graphics.Bitmap;

import cn.com.qualezo.sdk.show.util.CookieHttpLoader;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import org.json.JSONObject;

/**
 * Saves a picture named in a JSON string on a background thread, which the caller must start. It
 * reads the "url" field, downloads the bytes, decodes them into a bitmap and saves it through the
 * browser view under a timestamped JPEG name. Any failure is logged and nothing is saved.
 */
class PictureSaveThread extends Thread {
	final BrowserJsListener container;
	final String json;

	PictureSaveThread(BrowserJsListener container, String json){
		this.container = container;
		this.json = json;
	}

	@Override
	public void run() {
		try {

			JSONObject object = new JSONObject(json);
			String url = StreamUtil.getJsonString(object, "url");
			byte[] bytes = CookieHttpLoader.loadBytes(url);
			// A failed download returns null bytes and the thread ends without saving.
			if (bytes != null) {
				Bitmap bitmap = StreamUtil.decodeBitmap(bytes);
				String filename = "picture-" + System.currentTimeMillis() + ".jpg";
				MplusDeviceActions.savePicture(container.browserView, bitmap, filename);
			}
		} catch (Exception e) {
			MLogUtil.addErrorLog("Exception addPicture event: " + e.getMessage());
		}
	}
}
