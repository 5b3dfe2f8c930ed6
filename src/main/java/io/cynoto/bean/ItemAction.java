package io.cynoto.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.third.viewbuilder.click.ActionType;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.viewbuilder.Dataitem;
import io.cynoto.viewbuilder.ModuleData;

import zentaria.hi.wifi.R;

/**
 * What a click on an item does ("itemaction" in the server's JSON and in the message table):
 * type is an ActionType value (webview, browser, activity, app, download, fragment), uri its
 * target, params an extra query string.
 */
public class ItemAction {

	private String type;

	public String uri;

	private String params;

	private String clientId;

	private boolean fromGMNews;

	public ActionType getType() {
		return ActionType.getByVal(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Marks a news action: its web page opens with the news icon that leads back to the list.
	 */
	public void setFromGMNews(boolean fromGMNews) {
		this.fromGMNews = fromGMNews;
	}

	/**
	 * Makes a click on view record the click (the view's own tag, else tag plus the item's title)
	 * and then run this action. A module title kept on the view under
	 * R.id.module_back_to_title_action gives the page the news icon goes back to.
	 */
	public void setClickAction(final String tag, final Dataitem dataitem, View view, final Context context) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof String) {
					BaseListener.uploadMsg((String) v.getTag());
				} else if (!TextUtils.isEmpty(tag)) {
					BaseListener.uploadMsg(dataitem == null ? tag : tag + "-" + dataitem.getTitle());
				}
				String backUrl = null;
				Object title = v.getTag(R.id.module_back_to_title_action);
				if (title instanceof ModuleData && ((ModuleData) title).getItemAction() != null) {
					backUrl = ((ModuleData) title).getItemAction().getUri();
				}
				go(context, backUrl);
			}
		});
	}

	public void goAction(Dataitem dataitem, Context context) {
		go(context, null);
	}

	private void go(Context context, String backUrl) {
		if (fromGMNews && getType() == ActionType.WEBVIEW && !TextUtils.isEmpty(uri)) {
			String url = uri.startsWith("http") ? uri : Global.getAppConfig().getMobile() + uri;
			Intent intent = new Intent(context, WebviewActivity.class);
			intent.putExtra(WebviewActivity.WEB_URL, url);
			intent.putExtra(WebviewActivity.IS_GM_NEWS, true);
			intent.putExtra(WebviewActivity.BACK_TO_HOME_URL, TextUtils.isEmpty(backUrl) ? url : backUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		new ClickAction(clientId, type, uri, params, Global.DEFAULT_CLICK_MONITOR).go();
	}
}
