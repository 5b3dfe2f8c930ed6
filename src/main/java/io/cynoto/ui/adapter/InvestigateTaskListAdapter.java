/*
 * Binds a list of InvestigateBean to rows showing title, length, end time, approval and reward
 * points, plus an optional reward day with its divider line. The list passed in is used directly
 * and must be non-null, since getCount and getView read it without a check. Null or empty text is
 * shown as an empty string, and every view is set on each bind so a recycled row holds nothing
 * from its previous item.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.InvestigateBean;
import io.cynoto.ui.activity.task.TaskAdapter;

import java.util.List;

public class InvestigateTaskListAdapter extends TaskAdapter {

	private Context mContext;
	private List<InvestigateBean> list = null;

	public InvestigateTaskListAdapter(Context mContext, List<InvestigateBean> list) {
		this.mContext = mContext;
        this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are found once per inflated row and kept in the Holder for reuse.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_investigate_item, null);
			holder = new Holder();
			
			holder.title = (TextView) convertView.findViewById(R.id.investigate_title);
			holder.length = (TextView) convertView.findViewById(R.id.investigate_length);
			holder.endTime = (TextView) convertView.findViewById(R.id.investigate_end_time);
			holder.approval = (TextView) convertView.findViewById(R.id.investigate_approval);
			holder.rewardDay = (TextView) convertView.findViewById(R.id.reward_day);
			holder.rewardLine = convertView.findViewById(R.id.reward_line);
			holder.rewardPoint = (TextView) convertView.findViewById(R.id.reward_points);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		InvestigateBean bean = list.get(position);
		// TextUtils.isEmpty is true for null as well as "", so either is shown as an empty string.
		holder.title.setText(TextUtils.isEmpty(bean.getTitle())?"" : bean.getTitle());
		holder.length.setText(TextUtils.isEmpty(bean.getLength())?"" : bean.getLength());
		holder.endTime.setText(TextUtils.isEmpty(bean.getEndTime())?"" : bean.getEndTime());
		holder.approval.setText(TextUtils.isEmpty(bean.getApproval())?"" : bean.getApproval());
		
		// The reward day and its line are hidden or shown together, and visibility is set on both
		// branches so a recycled row is reset.
		if (TextUtils.isEmpty(bean.getRewardDay())) {
			holder.rewardDay.setVisibility(View.GONE);
			holder.rewardLine.setVisibility(View.GONE);
		} else {
			holder.rewardDay.setVisibility(View.VISIBLE);
			holder.rewardLine.setVisibility(View.VISIBLE);
			holder.rewardDay.setText(bean.getRewardDay());
		}
		
		// Reward points always stay visible, even when empty.
		holder.rewardPoint.setText(TextUtils.isEmpty(bean.getRewardPoints()) ? "" : bean.getRewardPoints());

		return convertView;
	}

	class Holder {
		TextView title;
		TextView length;
		TextView endTime;
		TextView approval;
		TextView rewardPoint;
		TextView rewardDay;
		View rewardLine;
		TextView continueBtn;
	}
}
