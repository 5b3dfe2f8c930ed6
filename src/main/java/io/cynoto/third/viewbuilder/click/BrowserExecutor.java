/*
 * Opens the action's URI in whatever app handles ACTION_VIEW, after merging the query-style params
 * into the URL. An empty URI does nothing.
 */
package io.cynoto.third.viewbuilder.click;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.cynoto.global.Global;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.utils.URLUtils;

import java.util.Map;

public class BrowserExecutor implements ClickExecutor{
    @Override
    public void click(ClickAction ca) {
            String url = ca.getUri();
            if (!TextUtils.isEmpty(url)) {
				String params = ca.getParams().toString();
				if (!TextUtils.isEmpty(params)) {
					Map<String, Object> mapParams = URLUtils.splitQuery(params);
					if (mapParams!=null && mapParams.size()>0) {
						//参数重新拼接
						url = URLUtils.updateUrlWithQuery(url, mapParams);
					}
				}
                 Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url)) ;
                 // Required because the start is made from the global context, which need not be
                 // an activity.
                 viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 Global.getContext().startActivity(viewIntent);
            }
    }
}
