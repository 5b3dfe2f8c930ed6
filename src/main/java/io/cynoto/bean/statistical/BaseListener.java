/*
 * Turns clicks, toggle changes, radio selections and list-item clicks into statistics events: each
 * callback reads a string tag from the view and hands it to uploadMsg, which adds a fixed suffix,
 * records it on the current base activity if there is one, and reports it through
 * ExternalTransUtils.
 */
package io.cynoto.bean.statistical;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import zentaria.hi.wifi.R;

import io.cynoto.global.Global;
import io.cynoto.widget.base.ExternalTransUtils;

public abstract class BaseListener implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	@Override
	public void onClick(View v) {
		String type = (String) v.getTag();
		uploadMsg(type);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One of two labels, chosen by isChecked, follows the tag after a colon; a null tag still
		// concatenates, giving "null:" plus the label.
		String type = (String) buttonView.getTag() + ":"
				+ (isChecked ? "开" : "关");
		uploadMsg(type);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String type = (String) group.findViewById(checkedId).getTag();
		uploadMsg(type);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the tag stored under the task_tag_id key, not the view's default tag.
		String type = (String) view.getTag(R.id.task_tag_id);
		uploadMsg(type);
	}

	public static void uploadMsg(String type) {
		type += "-点击";
		if (Global.getBaseActivity() != null) {
			Global.getBaseActivity().addActivityByName(
					Global.getBaseActivity().getClass().getSimpleName(), type,
					System.currentTimeMillis());
		}
		ExternalTransUtils.getInstance().clickStart(type);
	}
}
