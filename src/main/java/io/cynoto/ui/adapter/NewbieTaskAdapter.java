/*
 * Shows DailyTask entries as list rows with a title, a score followed by the score name, a
 * description and an icon. Inflated rows are reused, but each bind looks up the child views again
 * with findViewById instead of caching them.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.DailyTask;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.ImageUtils;

import java.util.List;

public class NewbieTaskAdapter extends BaseAdapter {
        private final List<DailyTask> dailyTasks;
        private final Context context;
        /**
         * The list is kept by reference, so later changes to it show up on the next bind.
         */
        public NewbieTaskAdapter(Context context, List<DailyTask> questions) {
			super();
			this.context = context;
			this.dailyTasks = questions;
		}
        @Override
        public int getCount() {
            return dailyTasks == null ? 0 : dailyTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return dailyTasks == null ? null : dailyTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the task's own id rather than its position.
            return dailyTasks.get(position).getId();
        }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				// Inflated only when there is no row to reuse; a recycled row keeps its layout and
				// only its contents are replaced below.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_newbie_task,
                       null);
			}
			// getItem returns null only when the list is null, and getCount is 0 in that case.
			DailyTask dailyTask = (DailyTask) getItem(position);
			
			TextView item_title = (TextView) convertView.findViewById(R.id.item_title);
			item_title.setText(dailyTask.getTitle());
			TextView item_score = (TextView) convertView.findViewById(R.id.item_score);
			// The score is joined directly to the score name from AppUtils, so a score of 20 is
			// shown as "20" followed by that name.
			item_score.setText(dailyTask.getScore()+AppUtils.getScoreName());
			
			TextView item_desc = (TextView) convertView.findViewById(R.id.item_desc);
			item_desc.setText(dailyTask.getDesc());
			
			ImageView item_image = (ImageView) convertView.findViewById(R.id.item_image);
			ImageUtils.displayImage(dailyTask.getIcon(), item_image);
			return convertView;
		}
    
}
