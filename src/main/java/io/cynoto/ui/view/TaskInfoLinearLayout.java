/*
 * Keeps a task object attached to a layout, so code holding the layout can read the task back; the
 * field stays null until setTaskUnit is called.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import io.cynoto.bean.CynotoTask;

/**
 * A LinearLayout that only stores and returns a CynotoTask reference.
 */
public class TaskInfoLinearLayout extends LinearLayout {
	
	private CynotoTask taskUnit;

	public TaskInfoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTaskUnit(CynotoTask task){
		taskUnit = task;
	}
	
	public CynotoTask getTaskUnit(){
		return taskUnit;
	}
}
