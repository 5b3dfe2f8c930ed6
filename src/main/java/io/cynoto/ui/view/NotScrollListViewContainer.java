/*
 * A controller that builds a list screen from the notscrolllistview layout. initView inflates the
 * layout and keeps its list and empty-text views. Callers then set the adapter, the empty text and
 * a ViewListener, whose fillView receives this object.
 */
package io.cynoto.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.widget.base.ViewListener;

public class NotScrollListViewContainer extends View {
	

	Context context;
	LayoutInflater inflater;
	private NotScrollListView listView;
	private TextView emptyText;
	private ViewListener onViewListener;
	private BaseAdapter baseAdapter;
	public NotScrollListViewContainer(Context context) {
		super(context);
		this.context = context;
		// The context is cast to Activity, so constructing this with any other context type throws
		// ClassCastException.
		this.inflater = ((Activity) this.context).getLayoutInflater();
	}

	/**
	 * Needs initView and setBaseAdapter first, since both listView and baseAdapter start null.
	 */
	public void notifyDataChange(){
		listView.requestLayout();
		baseAdapter.notifyDataSetChanged();
	}
	
	public void fillView(){
		if(onViewListener != null){
			this.onViewListener.fillView(this);
		}
	}
	
	public LinearLayout initView() {
		// Must run before setEmptyView, setBaseAdapter or getListView, since those use the views
		// found here.
		LinearLayout containerLayout = (LinearLayout)inflater.inflate(
				R.layout.notscrolllistview, null);
		listView = (NotScrollListView)containerLayout.findViewById(R.id.notscroll_list_view);
		emptyText = (TextView)containerLayout.findViewById(R.id.emptyText);
		return containerLayout;
	}
	
	public void setEmptyView(CharSequence text){
		emptyText.setText(text);
		listView.setEmptyView(emptyText);
	}
	
	public void setOnViewListener(ViewListener onViewListener){
		this.onViewListener = onViewListener;
	}
	
	public NotScrollListView getListView(){
		return listView;
	}
	
	public TextView getEmptyView(){
		return emptyText;
	}
	
	public void setBaseAdapter(BaseAdapter adapter){
		this.baseAdapter = adapter;
		listView.setAdapter(adapter);
	}
	
	public BaseAdapter getBaseAdapter(){
		return this.baseAdapter;
	}
}
