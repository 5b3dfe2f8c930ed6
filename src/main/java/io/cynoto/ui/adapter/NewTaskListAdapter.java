/*
 * Binds a list of Task objects to list rows and keeps each row's child views in a ViewHolder
 * stored as the row tag. getView decides whether a row shows a status badge or a reward area,
 * based on the task's pack string. It fills the reward area from the new-day, new-score or
 * total-score counts and shows up to three labels. A ripple click runs the task's click action
 * only after the ripple animation ends. setData swaps the list without redrawing anything.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.Task;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.ui.activity.task.TaskAdapter;
import io.cynoto.ui.view.RippleView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DisplayUtils;
import io.cynoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NewTaskListAdapter extends TaskAdapter {
    Context mContext;

    /**
     * Backing list, which may be null: getCount then returns 0 and getView returns null.
     */
    List<Task> list;

    public NewTaskListAdapter(Context context, List<Task> tasks) {
        super();
        this.mContext = context;
        list = tasks;
    }

    /**
     * Only the reference is replaced and nothing here redraws the list, so the caller has to
     * trigger the refresh itself.
     */
    public void setData(List<Task> tasks) {
        list = tasks;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing. A negative position still
        // reaches List.get.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a particular task.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list != null) {
            final Task task = list.get(position);
            ViewHolder hold;
            // A fresh row looks up every child once and caches it in the holder. A recycled row
            // reuses the holder from its tag, so every branch below must reset each view it may
            // have changed for an earlier task.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_newtask_item, null);
                hold = new ViewHolder();
                hold.rippleView = (RippleView) convertView.findViewById(R.id.task_item);
                hold.mIcon = (ImageView) convertView.findViewById(R.id.newtask_icon);
                hold.mTitle = (TextView) convertView.findViewById(R.id.newtask_title);
                hold.mDesc = (TextView) convertView.findViewById(R.id.newtask_desc);
                hold.mHiPoint = (TextView) convertView.findViewById(R.id.newtask_hi_point);
                hold.mLabelFirst = (TextView) convertView.findViewById(R.id.newtask_label_first);
                hold.mLabelSecond = (TextView) convertView.findViewById(R.id.newtask_label_second);
                hold.mLabelThird = (TextView) convertView.findViewById(R.id.newtask_label_third);
                hold.mHiDay = (TextView) convertView.findViewById(R.id.newtask_hi_day);
                hold.mHiDashLine = convertView.findViewById(R.id.newtask_hi_dash_line);
                hold.mTaskStatus = (TextView) convertView.findViewById(R.id.task_status);
                hold.mHiLinearLayout = (LinearLayout) convertView.findViewById(R.id.newtask_linearlayout);
                // The three label views are kept in slot order, so task labels can be copied by
                // index 0, 1, 2.
                hold.mLabels = new ArrayList<>();
                hold.mLabels.add(hold.mLabelFirst);
                hold.mLabels.add(hold.mLabelSecond);
                hold.mLabels.add(hold.mLabelThird);
                convertView.setTag(hold);
                // The ripple view's tag is a fixed prefix plus the task name, set only when the
                // row is first inflated.
                hold.rippleView.setTag("赚积分-" + task.getName());
            } else {
                hold = (ViewHolder) convertView.getTag();
            }

            // An empty or null pack string shows the reward area and hides the status text. Any
            // other pack string hides the reward area and shows that text, with a grey background
            // when it equals the fixed completed literal and orange otherwise.
            if (TextUtils.isEmpty(task.getTaskPack())) {
                hold.mHiLinearLayout.setVisibility(View.VISIBLE);
                hold.mTaskStatus.setVisibility(View.GONE);
            } else {
                hold.mHiLinearLayout.setVisibility(View.GONE);
                hold.mTaskStatus.setVisibility(View.VISIBLE);
                hold.mTaskStatus.setText(task.getTaskPack());
                if (task.getTaskPack().equals("已完成")) {
                    hold.mTaskStatus.setBackgroundColor(Color.GRAY);
                } else {
                    hold.mTaskStatus.setBackgroundColor(mContext.getResources().getColor(R.color.orange_color));
                }
            }
            if (!TextUtils.isEmpty(task.getIcon())) {
                // Runs only when the task has an icon URL. The last argument is 7dp converted to
                // pixels for the current screen density.
                ImageUtils.displayImage(task.getIcon(), hold.mIcon, DisplayUtils.dip2px(mContext, 7));
            }

            // Title and description are cleared explicitly, so a recycled row never keeps the
            // previous task's text.
            if (!TextUtils.isEmpty(task.getName())) {
                hold.mTitle.setText(task.getName());
            } else {
                hold.mTitle.setText("");
            }

            if (!TextUtils.isEmpty(task.getBrief())) {
                hold.mDesc.setText(task.getBrief());
            } else {
                hold.mDesc.setText("");
            }

            // All three reward views are hidden first, then each case shows only what it needs.
            // Example: newDays 3 and newScores 0 show only the day view, "3" plus the day suffix.
            // newDays 0, newScores 0 and totalScore 50 show only the point view, "50" plus the
            // score name.
            hold.mHiDay.setVisibility(View.GONE);
            hold.mHiDashLine.setVisibility(View.GONE);
            hold.mHiPoint.setVisibility(View.GONE);
            if (task.getNewDays() > 0 && task.getNewScores() > 0) {
                hold.mHiDay.setVisibility(View.VISIBLE);
                hold.mHiDashLine.setVisibility(View.VISIBLE);
                hold.mHiPoint.setVisibility(View.VISIBLE);
                hold.mHiDay.setText(task.getNewDays() + "天");
                hold.mHiPoint.setText(task.getNewScores() + AppUtils.getScoreName());
            } else if (task.getNewDays() > 0) {
                hold.mHiDay.setVisibility(View.VISIBLE);
                hold.mHiDay.setText(task.getNewDays() + "天");
            } else if (task.getNewScores() > 0) {
                hold.mHiPoint.setVisibility(View.VISIBLE);
                hold.mHiPoint.setText(task.getNewScores() + AppUtils.getScoreName());
            } else {
                if (task.getTotalScore() > 0) {
                    hold.mHiPoint.setVisibility(View.VISIBLE);
                    String score = task.getTotalScore() + AppUtils.getScoreName();
                    hold.mHiPoint.setText(score);
                } else {
                    // With no reward of any kind the whole reward area becomes INVISIBLE, so it
                    // keeps its space. This overrides the VISIBLE set above for an empty pack
                    // string.
                    hold.mHiLinearLayout.setVisibility(View.INVISIBLE);
                }

            }
            // A new listener is attached on every bind, so it captures this position's task rather
            // than the task the recycled row showed before.
            hold.rippleView.setOnClickListener(new BaseListener() {

                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    ((RippleView) v).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            task.getClickAction().go();
                            ((RippleView) v).setOnRippleCompleteListener(null);
                        }
                    });
                }
            });
            // Labels beyond the third are ignored, and slots without a label are hidden.
            for (TextView label : hold.mLabels) {
                label.setVisibility(View.GONE);
            }
            // A null or empty label list leaves all three slots hidden. Example: five labels fill
            // slots 0–2 with the first three labels.
            if (task.getLabels() != null && task.getLabels().size() > 0) {
                if (task.getLabels().size() <= 3) {
                    for (int i = 0; i < task.getLabels().size(); i++) {
                        hold.mLabels.get(i).setVisibility(View.VISIBLE);
                        hold.mLabels.get(i).setText(task.getLabels().get(i));
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        hold.mLabels.get(i).setVisibility(View.VISIBLE);
                        hold.mLabels.get(i).setText(task.getLabels().get(i));
                    }
                }
            }
            return convertView;
        }
        // Reached only when the list is null.
        return null;
    }

    /**
     * Cached children of one row. mLabels holds the same three views as mLabelFirst, mLabelSecond
     * and mLabelThird, in that order.
     */
    class ViewHolder {
        ImageView mIcon;

        TextView mTitle;

        TextView mDesc;

        TextView mHiDay;

        TextView mHiPoint;

        TextView mTaskStatus;

        LinearLayout mHiLinearLayout;

        View mHiDashLine;

        TextView mLabelFirst;

        TextView mLabelSecond;

        TextView mLabelThird;

        List<TextView> mLabels;

        RippleView rippleView;
    }
}
