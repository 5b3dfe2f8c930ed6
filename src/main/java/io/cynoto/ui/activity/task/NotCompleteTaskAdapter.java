/*
 * Feeds an animated expandable list of in-progress tasks: each group row is one Task, and its
 * children are that task's phase descriptions from the second one on. Group rows show the icon,
 * name, days left and the score for this or the next phase. Child rows mark each phase as done,
 * current or still ahead by comparing the child position with the task's phase. Taps on the icon,
 * a child row or its button run the task's click action. The list can be swapped with setData and
 * is read directly by every binding call.
 */
package io.cynoto.ui.activity.task;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.PhaseDesc;
import io.cynoto.bean.Task;
import io.cynoto.ui.view.AnimatedExpandableListView;
import io.cynoto.ui.view.GifView;
import io.cynoto.ui.view.SingleTextView;
import io.cynoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * class NotCompleteTaskAdapter 任务中心，进行中（未完成）任务Adapter
 */
public class NotCompleteTaskAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    Context context;

    /**
     * May be null; getGroupCount and getRealChildrenCount check for that, while the other
     * callbacks read it directly.
     */
    List<Task> list;

    public NotCompleteTaskAdapter(Context context, ArrayList<Task> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the reference only; nothing here notifies the list view, so the caller must trigger
     * a redraw.
     */
    public void setData(List<Task> list) {
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * Children have no object of their own, so the group's Task is returned, and getChildId
     * likewise reuses the group position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A null entry yields a null view; otherwise a recycled convertView keeps its holder, and
        // the child views are looked up again on every bind.
        final Task task = list.get(groupPosition);
        if (task == null) {
            return null;
        }
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.task_info, null);
            holder.layout = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.task = list.get(groupPosition);
        GifView image = (GifView) holder.layout.findViewById(R.id.item_image);
        SingleTextView title = (SingleTextView) holder.layout.findViewById(R.id.item_title);
        SingleTextView desc = (SingleTextView) holder.layout.findViewById(R.id.item_desc);
        SingleTextView score = (SingleTextView) holder.layout.findViewById(R.id.item_score);
        ImageView status = (ImageView) holder.layout.findViewById(R.id.item_button);
        SingleTextView tips = (SingleTextView) holder.layout.findViewById(R.id.item_point_tips);

        status.setImageResource(isExpanded ? R.drawable.activity_game_up1 : R.drawable.activity_game_down1);
        TextPaint tp = tips.getPaint();
        // A value of 0 means the task is not yet finished today: the tip reads "this time" in fake
        // bold and the current phase score is shown; otherwise it reads "next time" in normal
        // weight.
        if (task.getIsFinishedToday() == 0) {
            tips.setText("这次可获得");
            tp.setFakeBoldText(true);
        } else {
            tips.setText("下次可获得");
            tp.setFakeBoldText(false);
        }
        if (task.getIcon() != null) {
            ImageUtils.displayImage(task.getIcon(), image, 4);
        }
        // A null name passes this check and is shown, since only an exact empty string hides the
        // title.
        if (!"".equals(task.getName())) {
            title.setVisibility(View.VISIBLE);
            title.setText(task.getName());
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getCompleteTime())) {
            desc.setVisibility(View.VISIBLE);
            // The <! ... !> markup is passed to SingleTextView as-is around the remaining-days
            // value.
            desc.setText("距任务过期还剩<!" + task.getCompleteTime() + " 20 #de8716!>天");
        } else {
            desc.setVisibility(View.INVISIBLE);
        }
        if (task.getPhaseScore() != 0) {
            score.setVisibility(View.VISIBLE);
            if (task.getIsFinishedToday() == 0) {
                score.setText(String.valueOf(task.getPhaseScore()));
            } else {
                // When finished today, the score comes from phaseDescs at index phase - 1; e.g.
                // phase 3 reads index 2, the same description the child rows mark as current.
                score.setText(String.valueOf(task.getPhaseDescs().get(task.getPhase() - 1).getScore()));
            }
        } else {
            score.setVisibility(View.INVISIBLE);
        }

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks the task up again at click time, so after setData a tap acts on whatever
                // task now sits at this position.
                list.get(groupPosition).getClickAction().go();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Task task = list.get(groupPosition);
        if (task == null) {
            return null;
        }
        ViewHolderChild holder = null;
        if (convertView == null) {
            holder = new ViewHolderChild();
            convertView = View.inflate(context, R.layout.listview_task_desc_item, null);
            holder.layout = convertView;
            // holder.task is set only when the row is first inflated; the binding below uses the
            // local task, not the holder's.
            holder.task = task;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        // Child i shows description i + 1, skipping index 0; e.g. with four descriptions the
        // children show indexes 1 to 3.
        PhaseDesc desc = task.getPhaseDescs().get(childPosition + 1);

        SingleTextView title = (SingleTextView) holder.layout.findViewById(R.id.item_title);

        SingleTextView score = (SingleTextView) holder.layout.findViewById(R.id.item_score);
        SingleTextView button = (SingleTextView) holder.layout.findViewById(R.id.item_button);
        ImageView status = (ImageView) holder.layout.findViewById(R.id.status);

        score.setText("(<!+" + desc.getScore() + " 0 #de8716!>)");
        if (title != null) {
            if (!TextUtils.isEmpty(desc.getDesc())) {
                title.setVisibility(View.VISIBLE);
                title.setText(desc.getDesc());
            } else {
                title.setVisibility(View.GONE);
            }
        }
        // 任务阶段完成显示
        if (null != status) {
            // With phase p, children below p - 2 are done (check shown, gray text, no button),
            // child p - 2 is current and shows its button, and later ones are pending; e.g. p = 3
            // makes child 0 (description 1) done, child 1 (description 2) current and child 2
            // pending.
            if (childPosition < task.getPhase() - 2) {
                status.setVisibility(View.VISIBLE);
                if (null != button) {
                    button.setVisibility(View.GONE);
                }
                title.setTextColor(context.getResources().getColor(R.color.light_gray));
                score.setTextColor(context.getResources().getColor(R.color.light_gray));

            } else {
                title.setTextColor(context.getResources().getColor(R.color.black));
                score.setTextColor(context.getResources().getColor(R.color.black));
                status.setVisibility(View.INVISIBLE);
                if (null != button) {
                    if (childPosition == task.getPhase() - 2) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        // The whole row and its button run the same click action.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                task.getClickAction().go();
            }
        });
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    task.getClickAction().go();
                }
            });
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        int count = 0;
        // The count is the number of descriptions minus the skipped first entry; an empty
        // description list gives -1, which is clamped to 0 below.
        if (list != null && list.size() > 0 && list.get(groupPosition).getPhaseDescs() != null) {
            count = list.get(groupPosition).getPhaseDescs().size() - 1;
        }
        if (count == -1) {
            count = 0;
        }
        return count;
    }

    /**
     * Keeps the inflated row so a recycled view can be rebound; its task field is overwritten on
     * every group bind.
     */
    class ViewHolder {
        Task task;

        View layout;
    }

    class ViewHolderChild {
        Task task;

        View layout;
    }

}
