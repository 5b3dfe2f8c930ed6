/*
 * Shows one row per ParticiapationBean with its title, its time and a review status. A short
 * status code is turned into a status label, a text colour and an optional note. Rows reuse a
 * Holder kept in the view tag. The list is used without null checks, so it must be non-null.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.ParticiapationBean;
import io.cynoto.ui.activity.task.TaskAdapter;

import java.util.List;

public class ParticipationListAdapter extends TaskAdapter {
    private Context mContext;

    private List<ParticiapationBean> list = null;

    public ParticipationListAdapter(Context context, List<ParticiapationBean> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size is called without a check.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Child views are looked up only for a newly inflated row; a recycled row takes the holder
        // from its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_participation_item, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.status = (TextView) convertView.findViewById(R.id.audit_state);
            holder.note = (TextView) convertView.findViewById(R.id.audit_note);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ParticiapationBean bean = list.get(position);
        // Status codes map as follows. "c" shows red status text and hides the note. "s", "q" and
        // "cr" show black status text and a visible note, with a different note for each code.
        // "cp" shows green status text and hides the note. Any other code leaves the status and
        // note as the recycled row last set them.
        if (bean.getStatus().equals("c")) {
            holder.status.setText("审核中");
            holder.status.setTextColor(Color.parseColor("#ff4444"));
            holder.note.setVisibility(View.GONE);
        } else if (bean.getStatus().equals("s")) {
            holder.status.setText("不通过");
            holder.note.setText("不符合问卷要求");
            holder.note.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#000000"));
        } else if (bean.getStatus().equals("q")) {
            holder.status.setText("不通过");
            holder.note.setText("问卷配额已满");
            holder.note.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#000000"));
        } else if (bean.getStatus().equals("cp")) {
            holder.status.setText("已完成");
            holder.note.setVisibility(View.GONE);
            holder.status.setTextColor(Color.parseColor("#99cc00"));
        } else if (bean.getStatus().equals("cr")) {
            holder.status.setText("不通过");
            holder.note.setText("未通过审核");
            holder.note.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.parseColor("#000000"));
        }
        // Title and time are set for every code, including unrecognised ones.
        holder.title.setText(bean.getTitle());
        holder.time.setText(bean.getTime());
        return convertView;
    }

    /**
     * Cached child views of one row.
     */
    class Holder {
        TextView title;

        TextView time;

        TextView status;

        TextView note;
    }
}
