/*
 * Adapts a mixed list of Task and DailyTask objects to rows. Each row reads the same three values
 * (icon, title and text) from whichever type it holds, and anything else becomes a blank row. The
 * list is held by reference, so the caller's changes show after notifyDataSetChanged.
 */
package io.cynoto.ui.activity.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Task;
import io.cynoto.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Lists the finished tasks (Task and DailyTask items) of the task centre: icon, title, text and a
 * "done" mark; rows are not clickable.
 */
public class CompleteTaskAdapter extends TaskAdapter {

    private Context mContext;
    private ArrayList<Object> list;

    public CompleteTaskAdapter(Context context, ArrayList<Object> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list yield null instead of throwing; getView then
        // draws a blank row.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below is reset on each call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_complete_task_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_image);
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        TextView desc = (TextView) convertView.findViewById(R.id.item_desc);

        String iconUrl = null;
        String titleText = null;
        String descText = null;
        Object object = getItem(position);
        if (object instanceof Task) {
            Task task = (Task) object;
            iconUrl = task.getIcon();
            titleText = task.getName();
            descText = task.getDetail();
        } else if (object instanceof DailyTask) {
            DailyTask dailyTask = (DailyTask) object;
            iconUrl = dailyTask.getIcon();
            titleText = dailyTask.getTitle();
            descText = dailyTask.getDesc();
        }
        // Clearing first stops a recycled row from showing the previous task's icon while the new
        // one loads, or at all when this item has no icon.
        icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageUtils.displayImage(iconUrl, icon);
        }
        // Null texts become empty strings so old text from a recycled row never stays.
        title.setText(titleText == null ? "" : titleText);
        desc.setText(descText == null ? "" : descText);
        return convertView;
    }
}
