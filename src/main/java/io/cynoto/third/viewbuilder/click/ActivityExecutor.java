/*
 * Opens an activity named by a click action. The URI is taken as a fully qualified class name, and
 * the query-style params become string extras. The activity is then started from the global
 * context in a new task.
 */
package io.cynoto.third.viewbuilder.click;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.cynoto.global.Global;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.URLUtils;

import java.util.Iterator;
import java.util.Map;

public class ActivityExecutor implements ClickExecutor {
    @Override
    public void click(ClickAction ca) {
        Intent intent = new Intent();       
        try {			
			// A URI that names no loadable class throws ClassNotFoundException, which is logged,
			// and nothing starts.
			Class<?> activity = Class.forName(ca.getUri());
			Context context = Global.getContext();
			intent.setClass(context, activity);
			Bundle bundle=new Bundle();
			String params = ca.getParams().toString();
			if (!TextUtils.isEmpty(params)) {
				Map<String, Object> mapParams = URLUtils.splitQuery(params);
				if (mapParams != null && mapParams.size() > 0) {
					// 参数放置在bundle中
					Iterator<Map.Entry<String, Object>> iterator = mapParams
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Object> entry = iterator.next();
						// Every value is stored as text through toString, so the target activity
						// reads all extras with getString.
						bundle.putString(entry.getKey(), entry.getValue().toString());
					}
				}
			}
			// The bundle is attached even when no params were given.
			intent.putExtras(bundle);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			ErrorUtils.error(e);
		}      
    }
}
