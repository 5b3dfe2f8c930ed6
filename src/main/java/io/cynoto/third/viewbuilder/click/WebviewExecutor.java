/*
 * Opens the action's URL inside WebviewActivity, passing it as the "url" extra. Null params are
 * skipped, and relative paths get the mobile prefix from the app config.
 */
package io.cynoto.third.viewbuilder.click;

import android.content.Intent;
import android.text.TextUtils;

import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.utils.URLUtils;

import java.util.Map;

public class WebviewExecutor implements ClickExecutor {
	@Override
	public void click(ClickAction ca) {
		String url = ca.getUri();
		if (!TextUtils.isEmpty(url)) {
			// Any URL starting with "http", including https, is kept as is. Others, such as
			// "/help.html", become the configured mobile prefix followed by that path.
			if (!url.startsWith("http")) {
				// 静态文件加上域名
				url = Global.getAppConfig().getMobile() + url;
			}
			Intent mintent = new Intent(Global.getContext(),
					WebviewActivity.class);
			if (ca.getParams() != null) {
				String params = ca.getParams().toString();
				if (!TextUtils.isEmpty(params)) {
					Map<String, Object> mapParams = URLUtils.splitQuery(params);
					if (mapParams != null && mapParams.size() > 0) {
						// 参数重新拼接
						url = URLUtils.updateUrlWithQuery(url, mapParams);
					}
				}
			}

			mintent.putExtra("url", url);
			mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Global.getContext().startActivity(mintent);
		}
	}
}
