/*
 * Exposes methods, each marked @JavascriptInterface, that JavaScript in a web page calls to drive
 * the native app: opening screens, showing toasts, starting payments and refreshing the page
 * through its WebPageHost. Methods that open an input or profile screen store the page's callback
 * name and start that screen for a result under a WebPageHost request code. Once the host has the
 * result, callBack runs the stored function by handing a javascript: URL to reloadUrl. callBack
 * therefore relies on one of those methods having run first, since callbackName starts out null.
 */
package io.cynoto.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import io.cynoto.constants.InputType;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.game.GameDetailsActivity;
import io.cynoto.ui.activity.input.InputCommentView;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.fragment.BaseFragment;
import io.cynoto.utils.AlipayUtils;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.URLUtils;
import io.cynoto.utils.WeiXinUtils;
import io.cynoto.utils.net.NetCheck;

import java.util.Map;

public class JavascriptApi {
	final private Activity webviewActivity;
	final private WebPageHost host;
	/**
	 * Name of the page function to call back. postThread, replyThread and editProfile set it and
	 * both callBack overloads read it, and each new call replaces the previous name.
	 */
	private String callbackName = null;

	public JavascriptApi(WebPageHost activity) {
		// A fragment host supplies its enclosing activity; any other host must itself be an
		// Activity or this cast throws ClassCastException.
		webviewActivity = (activity instanceof BaseFragment) ? ((BaseFragment) activity)
				.getActivity() : (Activity) activity;
		host = activity;
	}

	/** A page in a fragment hears its result there: the host activity hands it to the fragment that started it. */
	private void startActivityForResult(Intent intent, int requestCode) {
		if (host instanceof BaseFragment) ((BaseFragment) host).startActivityForResult(intent, requestCode);
		else webviewActivity.startActivityForResult(intent, requestCode);
	}

	@JavascriptInterface
	public void loadUrl(String url) {
		L.s("loadUrl url = " + url);
		// Opens the URL in a new WebviewActivity instead of the current page; reloadUrl is the
		// in-place variant through host.refresh.
		Intent mintent = new Intent(webviewActivity, WebviewActivity.class);
		mintent.putExtra("url", url);
		webviewActivity.startActivity(mintent);
	}

	@JavascriptInterface
	public void reloadUrl(String url) {
		L.s("reloadUrl url = " + url);
		host.refresh(url);
	}

	// Cross native activity
	@JavascriptInterface
	public void loadNative(String clsname, String params) {
		Intent intent = new Intent();
		Class<?> cls;
		try {
			// Class.forName needs a fully qualified name; if no such class exists, the exception
			// is reported through ErrorUtils and nothing is started.
			cls = Class.forName(clsname);
			intent.setClass(webviewActivity, cls);
			Bundle bundle = new Bundle();
			if (!TextUtils.isEmpty(params)) {
				// Each parsed pair becomes a string extra, its value stored through toString;
				// empty params leave the bundle empty.
				Map<String, Object> map_params = URLUtils
						.splitQuery(params);
				if (map_params != null && map_params.size() > 0) {
					for (Map.Entry<String, Object> entry : map_params.entrySet()) {
						bundle.putString(entry.getKey(), entry.getValue()
								.toString());
					}
				}
			}
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webviewActivity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			ErrorUtils.error(e);
		}

	}

	@JavascriptInterface
	public void showMessage(String message) {
		Toast.makeText(webviewActivity, message, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void showTask(int taskType) {
		Intent intent = new Intent(webviewActivity, AppInfoActivity.class);
		Bundle bundle = new Bundle();
		// The int task type travels as the string extra "id", so 7 becomes "7".
		bundle.putString("id", String.valueOf(taskType));
		intent.putExtras(bundle);
		webviewActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void addTodownload(int taskType){
	}
	
	@JavascriptInterface
	public void login(String url) {
		host.login(url);
	}

	@JavascriptInterface
	public void callBack(boolean retcode) {
			// With callbackName "onPost" and true, this loads javascript:onPost('true'), passing
			// the boolean as a quoted string, and then triggers a push-message fetch.
			reloadUrl("javascript:"+callbackName+"('"+retcode+"')");
			
			Global.triggerGetPushMessage();
	}

	@JavascriptInterface
	public void callBack(boolean retcode, String result) {
		// Works like the one-argument form with result added as a second quoted argument, e.g.
		// javascript:onPost('true','ok').
		reloadUrl("javascript:"+callbackName+"('"+retcode+"','"+result+"')");
		
		Global.triggerGetPushMessage();
	}

	@JavascriptInterface
	public void close() {
		// For a fragment host this ends the whole containing activity.
		webviewActivity.finish();
	}

	@JavascriptInterface
	public void postThread(int forumId, Object file, String callback,
			int slotPicLimit) {
		// Stored so a later callBack can tell the page which function to run; the post result
		// comes back under REQ_CODE_POST.
		callbackName = callback;
		Bundle bundle = new Bundle();
		bundle.putInt("inputType", InputType.FORUM_POST.getValue());
		bundle.putInt("forum_id", forumId);
		Intent intent = new Intent(webviewActivity, InputCommentView.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,
				WebPageHost.REQ_CODE_POST);
	}

	@JavascriptInterface
	public void replyThread(int forumId, Object file, String callback,
			int repliedForum) {
		// resource_id carries forumId and parent_id carries repliedForum; the result comes back
		// under REQ_CODE_REPLY.
		callbackName = callback;
		Bundle bundle = new Bundle();
		bundle.putInt("inputType", InputType.FORUM_REPLY.getValue());
		bundle.putInt("resource_id", forumId);
		bundle.putInt("parent_id", repliedForum);
		Intent intent = new Intent(webviewActivity, InputCommentView.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,
				WebPageHost.REQ_CODE_REPLY);
	}

	@JavascriptInterface
	public void editProfile(Object image, String callback) {
		callbackName = callback;
		Intent mintent = new Intent(webviewActivity, UpdateProfileActivity.class);
		startActivityForResult(mintent, WebPageHost.REQ_CODE_PROFILE);
	}

	@JavascriptInterface
	public void getPushMessage() {
		Global.triggerGetPushMessage();
	}

	@JavascriptInterface
	public String getClientList() {
		L.s("JavascriptApi.getClientList");
		// Returns "alipay|weixin@zentaria" when AppUtils.isZentaria() is true, else
		// "alipay|weixin@cynoto".
		String clientInfo = "alipay|weixin";
		if (AppUtils.isZentaria()) {
			clientInfo += "@zentaria";
		} else {
			clientInfo += "@cynoto";
		}

		L.s("getClientList.clientInfo:" + clientInfo);
		return clientInfo;
	}

	@JavascriptInterface
	public void startAlipay(String callback) {
		L.s("startAlipay.payInfo:" + callback);
		AlipayUtils.startAlipay(callback);
	}

	@JavascriptInterface
	public void startWeixin(String callback) {
		L.s("startWeixin.payInfo:" + callback);
		// Only a connected Wi-Fi link that NetCheck does not admit goes through checkoutNetAuth
		// first; no connection, a non-Wi-Fi link or an admitted network goes straight to
		// startWeiXinPay.
		if (NetWorkUtil.isConnected() && NetWorkUtil.isConnectedByWifi()
				&& !NetCheck.getInstance().isAdmitNet()) {
			WeiXinUtils.checkoutNetAuth(callback);
		} else {
			WeiXinUtils.startWeiXinPay(callback);
		}
	}
	
	@JavascriptInterface
	public void showGameDetail(String apkId) {
		Intent intent = new Intent(webviewActivity, GameDetailsActivity.class);
		intent.putExtra("apkId", apkId);
		intent.putExtra("type", "forGame");
		webviewActivity.startActivity(intent);
	}
	
	@JavascriptInterface
	public void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/**");
		// The pick result arrives under PHOTO_RESULT, delivered to the fragment when the host is
		// one.
		startActivityForResult(intent, WebPageHost.PHOTO_RESULT);
	}

	@JavascriptInterface
	public void videoPayResult(boolean result){
		// A false result leaves the page open with no message; true shows a toast and closes the
		// activity.
		if (!result) {
			return;
		}
		Toast.makeText(webviewActivity, "支付完成", Toast.LENGTH_LONG).show();
		webviewActivity.finish();
	}
}
