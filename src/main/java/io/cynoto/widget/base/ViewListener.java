/*
 * Base listener whose touch and fill hooks do nothing; clickView reports the clicked view's tag
 * with the current activity's name and the time.
 */
package io.cynoto.widget.base;

import android.view.MotionEvent;
import android.view.View;

import io.cynoto.global.Global;

import java.util.List;
import java.util.Map;

public class ViewListener {

	public void touchView(View v, MotionEvent m) {

	}

	//for collect data
	public List<Map<String, Object>> fillView(Object view) {
		return null;
	}

	public void clickView(View view) {
		// The tag must be a String or null, otherwise this cast throws ClassCastException.
		String sourceRecord = (String) view.getTag();
		Global.getBaseActivity().addActivityByName(
				Global.getBaseActivity().getClass().getSimpleName(),
				sourceRecord, System.currentTimeMillis());

	}

}
