/*
 * A drop-in LinearLayout that carries an arbitrary object and a message string for callers to
 * attach and read back; layout behavior is unchanged.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout{
	
	private Object obj;
	private String msg;
	public LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LinearLayout(Context context){
		super(context);
	}

	public final void setObj(Object object) {
		this.obj = object;
	}

	public final Object getObj() {
		return obj;
	}

	public final void setMsg(String msg) {
		this.msg = msg;
	}

	public final String getMsg() {
		return msg;
	}
	
	
}
