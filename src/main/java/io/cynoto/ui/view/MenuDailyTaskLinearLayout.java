/*
 * A LinearLayout that, each time it draws, passes its current height to an attached
 * NotScrollListView through refreshView. It also holds an arbitrary object for callers, and
 * measuring is left to the base class.
 */
package io.cynoto.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class MenuDailyTaskLinearLayout extends android.widget.LinearLayout {

	public NotScrollListView getListView() {
		return listView;
	}

	public void setListView(NotScrollListView listView) {
		this.listView = listView;
	}

	private NotScrollListView listView;
	private Object obj;
	
	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public MenuDailyTaskLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public MenuDailyTaskLinearLayout(Context context, AttributeSet attrs,
									 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
	}

	public MenuDailyTaskLinearLayout(Context context) {
		super(context);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			// The list view is optional and set through setListView; until then drawing behaves
			// like a plain LinearLayout.
			if(this.listView != null){
				this.listView.refreshView(getHeight());
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

}
