/*
 * Shows the locally stored play history, newest first, and lets the user resume an entry or switch
 * into a delete mode to check and remove entries. onResume calls selectRecord, which refills
 * listViewList from the play_record table and refreshes the ListViewAdapter, and the adapter draws
 * each row from that list and from isDelete. Row taps go to onItemClick, which either toggles a
 * row's checked state or starts a player. Button taps go to onClick, which switches modes, checks
 * or unchecks every row, or deletes the checked rows and reloads. listViewList, isDelete and
 * selectAll are the state all these methods share.
 */
package io.cynoto.video;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.db.DBHelper;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ListView list_play_record;
	private TextView tv_record_cancel;
	private TextView tv_select_all;
	private TextView tv_select_delete;
	private TextView tv_no_record;
	private ImageView iv_record_delete;
	private LinearLayout ll_record_delete;
	
	/**
	 * Backing list for the adapter; it is cleared and refilled in place on each reload, so the
	 * adapter keeps reading the same list object.
	 */
	private List<VideoPlayRecord> listViewList = new ArrayList<VideoPlayRecord>();
	/**
	 * True while delete mode is on: rows show a check image instead of the arrow, and taps toggle
	 * checks instead of opening a player.
	 */
	private boolean isDelete = false;
	/**
	 * Tracks whether every row is checked and picks which text the select-all button shows;
	 * tapping that button inverts it.
	 */
	private boolean selectAll = false;
	
	private ListViewAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		 ((TextView) findViewById(R.id.header_title)).setText("播放记录");
		 ((TextView) findViewById(R.id.header_title)).setTextColor(getResources().getColor(
	                R.color.white_pure));
		 findViewById(R.id.title_back_btn).setOnClickListener(this);
		 list_play_record=(ListView) findViewById(R.id.list_play_record);
		 tv_record_cancel=(TextView) findViewById(R.id.tv_record_cancel);
		 tv_select_all=(TextView) findViewById(R.id.tv_select_all);
		 tv_select_delete=(TextView) findViewById(R.id.tv_select_delete);
		 tv_no_record=(TextView) findViewById(R.id.tv_no_record);
		 iv_record_delete=(ImageView) findViewById(R.id.iv_record_delete);
		 ll_record_delete=(LinearLayout) findViewById(R.id.ll_record_delete);
		 
		 tv_record_cancel.setOnClickListener(this);
		 iv_record_delete.setOnClickListener(this);  
		 tv_select_all.setOnClickListener(this);   
		 tv_select_delete.setOnClickListener(this);
		 
		 // The adapter is attached here, but rows appear only after onResume runs selectRecord and
		 // fills listViewList.
		 mAdapter=new ListViewAdapter();
		 list_play_record.setAdapter(mAdapter);
		 list_play_record.setOnItemClickListener(this);
		 
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
        ImageView cb_video_record;
        ImageView item_arrow;
        ImageView item_video_image;
        TextView item_video_title;
        TextView item_video_desc;
    }

	@Override
    protected void onResume() {
		super.onResume();
		selectRecord();
	}

	/**
	 * Reloads every play record from the database, sorted by cur_time descending, into
	 * listViewList, then shows either the empty message or the list.
	 */
	private void selectRecord(){
		
		Cursor cursor=DBHelper.getInstance(this).query(VideoColumns.TABLE_NAME, null, null, null, null, null, VideoColumns.CURRENT_TIME+" "+"desc");
		if(null!=cursor){
			
			// Clearing before the refill keeps a second onResume or a delete from duplicating
			// rows.
			if(0!=listViewList.size()){
				listViewList.clear();
			}
			
			while (cursor.moveToNext()) {
				
				String name=cursor.getString(cursor.getColumnIndex(VideoColumns.NAME));
				String attr=cursor.getString(cursor.getColumnIndex(VideoColumns.ATTR));
				String vid=cursor.getString(cursor.getColumnIndex(VideoColumns.VID));
				String imgurl=cursor.getString(cursor.getColumnIndex(VideoColumns.IMGURL));
				String time_point=cursor.getString(cursor.getColumnIndex(VideoColumns.TIME_POINT));
				String episodes=cursor.getString(cursor.getColumnIndex(VideoColumns.EPISODES));
				String time_count=cursor.getString(cursor.getColumnIndex(VideoColumns.TIME_COUNT));
				String current_time=cursor.getString(cursor.getColumnIndex(VideoColumns.CURRENT_TIME));
				
				VideoPlayRecord playRecord=new VideoPlayRecord();
				playRecord.setName(name);
				playRecord.setUrl(imgurl);
				playRecord.setAttr(attr);
				playRecord.setVid(vid);
				playRecord.setEpisodes(episodes);
				playRecord.setTime_count(time_count);
				playRecord.setCurrent_time(current_time);
				playRecord.setPlay_time_point(time_point);
				// Checked flags live only in memory, so every reload starts with nothing checked.
				playRecord.setChecked(false);
				
				listViewList.add(playRecord);
				
			}
			
			cursor.close();
			
			// Every reloaded row starts unchecked, so the select-all flag and label start over too.
			selectAll = false;
			tv_select_all.setText("全选");
			
			// With no rows, the list and the delete icon are hidden and only the empty message
			// shows; the adapter is notified only when rows exist.
			if(0==listViewList.size()){
				tv_no_record.setVisibility(View.VISIBLE);
				iv_record_delete.setVisibility(View.GONE);
				list_play_record.setVisibility(View.GONE);
			}else{
				tv_no_record.setVisibility(View.GONE);
				iv_record_delete.setVisibility(View.VISIBLE);
				list_play_record.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	
	/**
	 * Reads rows straight from listViewList by position; onItemClick also indexes listViewList
	 * directly rather than calling getItem.
	 */
	class ListViewAdapter extends BaseAdapter{
        
        @Override  
        public int getCount() {  
            return listViewList.size();
        }  
  
        @Override  
        public Object getItem(int position) {  
            return null;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return 0;  
        }

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder holder=null;
			if(null==convertView){
				
				convertView=View.inflate(PlayRecordActivity.this, R.layout.list_play_record, null);
				
				holder=new ViewHolder();
				holder.item_video_image=(ImageView) convertView.findViewById(R.id.item_video_image);
				holder.item_video_title=(TextView) convertView.findViewById(R.id.item_video_title);
				holder.item_video_desc=(TextView) convertView.findViewById(R.id.item_video_desc);
				holder.cb_video_record=(ImageView) convertView.findViewById(R.id.cb_video_record);
				holder.item_arrow=(ImageView) convertView.findViewById(R.id.item_arrow);
				convertView.setTag(holder);
				
			}else{
				
				holder=(ViewHolder) convertView.getTag();
				
			}
			
			final VideoPlayRecord videoPlayRecord=listViewList.get(position);
			
			// In delete mode the check image replaces the arrow, and its drawable reflects the
			// record's checked flag; outside delete mode the check image is hidden.
			if(isDelete){
				
				holder.cb_video_record.setVisibility(View.VISIBLE);
				holder.item_arrow.setVisibility(View.GONE);
				setCheckBoxBg(holder.cb_video_record, videoPlayRecord.isChecked());
				
			}else{
				
				holder.cb_video_record.setVisibility(View.GONE);
				holder.item_arrow.setVisibility(View.VISIBLE);
				
			}
			
			// attr "2" appends the episode number to the title.
			if("2".equals(videoPlayRecord.getAttr())){
				holder.item_video_title.setText(videoPlayRecord.getName()+"  "+"第"+videoPlayRecord.getEpisodes()+"集");
			}else{
				holder.item_video_title.setText(videoPlayRecord.getName());
			}
			
			// attr "3" rows get an empty description; other rows show watched position over total
			// length, so "600000" and "3725000" become 0:10:00/1:02:05.
			if("3".equals(videoPlayRecord.getAttr())){
				holder.item_video_desc.setText("");
			}else{
				holder.item_video_desc.setText(sec_to_timeFormat(videoPlayRecord.getPlay_time_point())+"/"+sec_to_timeFormat(videoPlayRecord.getTime_count()));   //设置历史纪录播放到什么时间点和总播放时长
			}
			 
            // The gray background and loading image are reset on every bind because rows are
            // recycled; without this, a reused row would keep the previous record's picture when
            // the URL is empty or the image is still loading.
            holder.item_video_image.setBackgroundResource(R.color.normal_gray);
            holder.item_video_image.setImageResource(R.drawable.loading);
            if (!TextUtils.isEmpty(videoPlayRecord.getUrl())) {
                 holder.item_video_image.setBackgroundResource(R.color.transparent);
                 // After a successful load, the image is stretched to fill the view with FIT_XY.
                 ImageUtils.displayImage(videoPlayRecord.getUrl(), holder.item_video_image, new SimpleImageLoadingListener() {
                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                         super.onLoadingComplete(imageUri, view, loadedImage);
                         if (!TextUtils.isEmpty(imageUri)) {
                             ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                         }
                     }
                 });
             }

             return convertView;  
		}  
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listViewList directly, matching the adapter's order.
		VideoPlayRecord videoPlayRecord=listViewList.get(position);
		if(isDelete){
			
			// Only the tapped row's check image is redrawn. The select-all flag and label are then
			// resynced through isAllSelected, so they follow when the last row is checked or any
			// row is unchecked.
			ImageView cb_video_record=(ImageView) view.findViewById(R.id.cb_video_record);
			videoPlayRecord.setChecked(!videoPlayRecord.isChecked());
			setCheckBoxBg(cb_video_record, videoPlayRecord.isChecked());
            if(isAllSelected()){
            	selectAll = true;
            	tv_select_all.setText("取消全选");
            }else{
            	selectAll = false;
            	tv_select_all.setText("全选");
            }
            
		}else{
			
			Intent intent;
			// attr "3" records open the live player and pass the stored vid as the tid extra; all
			// others open the regular player with it as vid. Both get the attr, image URL, saved
			// time point and episode extras.
			if ("3".equals(videoPlayRecord.getAttr())) {
				intent = new Intent(PlayRecordActivity.this, BesTVPlayLiveActivity.class);
				intent.putExtra("tid", videoPlayRecord.getVid());
			} else {
				intent = new Intent(PlayRecordActivity.this, BesTVPlayActivity.class);
				intent.putExtra("vid", videoPlayRecord.getVid());
			}
			intent.putExtra("attr", videoPlayRecord.getAttr());
			intent.putExtra("imgurl", videoPlayRecord.getUrl());
			intent.putExtra("time_point", videoPlayRecord.getPlay_time_point());
			intent.putExtra("episodes", videoPlayRecord.getEpisodes());
			
			startActivity(intent);
			
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		// Entering delete mode unchecks every row and resets select-all, so checks left from an
		// earlier cancelled session are not reused.
		case R.id.iv_record_delete:
			iv_record_delete.setVisibility(View.GONE);
			tv_record_cancel.setVisibility(View.VISIBLE);
			ll_record_delete.setVisibility(View.VISIBLE);
			isDelete = true;
			selectAll = false;
        for (VideoPlayRecord item : listViewList) {
            item.setChecked(selectAll);
        }
			tv_select_all.setText("全选");
			mAdapter.notifyDataSetChanged();
			break;
		// Cancelling only hides the delete controls; checked flags stay on the records until
		// delete mode is entered again or the list reloads.
		case R.id.tv_record_cancel:
			
			iv_record_delete.setVisibility(View.VISIBLE);
		    tv_record_cancel.setVisibility(View.GONE);
			ll_record_delete.setVisibility(View.GONE);
			isDelete = false;
			mAdapter.notifyDataSetChanged();
			
			break;
		// Sets every row to the opposite of selectAll and then flips the flag. For example, with
		// selectAll false, all rows become checked and the button switches to its cancel text.
		case R.id.tv_select_all:
			
			for(VideoPlayRecord item : listViewList){
				item.setChecked(!selectAll);
			}
			selectAll = !selectAll;
			if(selectAll){
				tv_select_all.setText("取消全选");
			}else{
				tv_select_all.setText("全选");
			}
			
			mAdapter.notifyDataSetChanged();
			
			break;
		case R.id.tv_select_delete:
			
			// Deletes by vid, so every database row sharing a checked record's vid is removed, not
			// just the one shown.
			for(VideoPlayRecord item : listViewList){
			
				if(item.isChecked()){
					
					DBHelper.getInstance(PlayRecordActivity.this).delete(VideoColumns.TABLE_NAME, VideoColumns.VID + "= ?", new String[]{item.vid});
					
				}
				
			}
			
			iv_record_delete.setVisibility(View.VISIBLE);
		    tv_record_cancel.setVisibility(View.GONE);
			ll_record_delete.setVisibility(View.GONE);
			// Delete mode is left before selectRecord runs, so the reloaded rows draw without
			// check images; selectRecord also resets selectAll.
			isDelete = false;
			
			selectRecord();
			
			break;
		}
		
	}
	
	/**
	 * Returns false on the first unchecked row, so an empty list counts as all selected.
	 */
	private boolean isAllSelected(){
        boolean isAllSelected = true;
        for (VideoPlayRecord item : listViewList){
            if(!item.isChecked()){
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }
	
	/**
	 * Sets the checked or unchecked drawable as the view's background.
	 */
	private void setCheckBoxBg(ImageView cb_record,boolean isSelect){
		if(isSelect){
			cb_record.setBackgroundResource(R.drawable.icon_video_record_selected);
		}else{
			cb_record.setBackgroundResource(R.drawable.icon_video_record_not_select);
		}
	}
	
	//毫秒转换成时间格式
	private String sec_to_timeFormat(String msec){
		// Input that Utils.isNull rejects returns the default "00:00" unchanged.
		String timeFormat = "00:00";
		if(!Utils.isNull(msec)){
			// A non-numeric string makes parseInt throw NumberFormatException. Integer division
			// drops the leftover milliseconds: 3725999 gives 3725 seconds, so hh 1, mm 2, ss 5,
			// formatted as 1:02:05.
			int sec = Integer.parseInt(msec);
			sec = sec/1000;
			int hh = sec/3600;
			int mm = (sec%3600)/60;
			int ss = sec%60;
			timeFormat = String.format("%d:%02d:%02d",hh,mm,ss);
		}
		return timeFormat;
	}
	
}
