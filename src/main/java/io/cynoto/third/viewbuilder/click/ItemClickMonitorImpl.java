/*
 * Handles an item click by running the executor chosen from the action's type text. It then
 * records a click statistic with the foreground activity class, item id, time and app version.
 * preClick and afterClick do nothing.
 */
package io.cynoto.third.viewbuilder.click;

import android.text.TextUtils;

import io.cynoto.bean.statistical.ClickStatis;
import io.cynoto.global.Global;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.ui.view.ItemClickMonitor;
import io.cynoto.utils.AppUtils;

public class ItemClickMonitorImpl implements ItemClickMonitor {

	public void preClick(ClickAction ca) {

	}

	@Override
	public void onClick(ClickAction ca) {
		String type = ca.getType();
		// An empty, unknown or FRAGMENT type runs no executor, but the click is still recorded
		// below.
		if (!TextUtils.isEmpty(type)) {
			ClickExecutor executor = ClickExecutorFactory
					.getClickExecutor(ActionType.getByVal(type));
			if (executor != null) {
				executor.click(ca);
			}
		}
		ClickStatis clickStatis = new ClickStatis();
		clickStatis.setActivity(Global.getBaseActivity().getClass().getName());
		clickStatis.setActionId(String.valueOf(ca.getItemId()));		
		clickStatis.setCurrentTime(System.currentTimeMillis());
		clickStatis.setVersion(AppUtils.getVersion());
		ClientStatisticalManager.instance.addClickStatis(clickStatis);
	}

	public void afterClick(ClickAction ca) {
	}
}
