/*
 * Renders a mixed list of Task and DailyTask objects with one row layout and a holder kept in the
 * row tag. getView branches on the runtime type of each element. A Task row shows rating stars and
 * a comment count besides its icon, name, detail and total score. A DailyTask row hides the stars
 * and comments. Both kinds pass the score to SingleTextView in the same markup form, hide the
 * download view and get the same corner badge. Any other element type yields null instead of a
 * row.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import zentaria.hi.wifi.R;

import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Task;
import io.cynoto.ui.activity.task.TaskAdapter;
import io.cynoto.ui.view.CornerView;
import io.cynoto.ui.view.GifView;
import io.cynoto.ui.view.SingleTextView;
import io.cynoto.ui.view.StarView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DisplayUtils;
import io.cynoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends TaskAdapter {
    Context mContext;

    /**
     * Elements are expected to be Task or DailyTask; getView returns null for anything else.
     */
    List<Object> list;

    public TaskListAdapter(Context context, ArrayList<Object> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    /**
     * Only the reference is replaced; nothing here redraws the list.
     */
    public void setData(List<Object> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list == null) {
            return null;
        }
        Object object = list.get(position);

        // A holder is built only for a fresh row. The tag read below then serves fresh and
        // recycled rows alike.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.listview_iconitem, null);
            ViewHolder holder = new ViewHolder();

            holder.mIcon = (GifView) convertView.findViewById(R.id.item_image);
            holder.mTitle = (SingleTextView) convertView.findViewById(R.id.item_title);
            holder.mCornerView = (CornerView) convertView.findViewById(R.id.item_corner);
            holder.mDownloadView = (SingleTextView) convertView.findViewById(R.id.item_download);
            holder.mCommentView = (SingleTextView) convertView.findViewById(R.id.item_comment);
            holder.mScoreView = (SingleTextView) convertView.findViewById(R.id.item_score);
            holder.mStarView = (StarView) convertView.findViewById(R.id.item_ratingbar);
            holder.mDesc = (SingleTextView) convertView.findViewById(R.id.item_desc);
            convertView.setTag(holder);
        }

        ViewHolder hold = (ViewHolder) convertView.getTag();

        if (object instanceof Task) {
            Task task = (Task) object;
            if (!TextUtils.isEmpty(task.getIcon())) {
                // The last argument is 7dp converted to pixels for the current screen density.
                // With an empty icon URL the image view is not touched.
                ImageUtils.displayImage(task.getIcon(), hold.mIcon, DisplayUtils.dip2px(mContext,
                        7));
            }
            // Stars and comments are shown again here because a recycled row may come from a
            // DailyTask, which hides them.
            hold.mStarView.setVisibility(View.VISIBLE);
            hold.mCommentView.setVisibility(View.VISIBLE);
            // A negative rating leaves the stars showing whatever the recycled row last set.
            if (task.getApkRating() >= 0) {
                hold.mStarView.setRating(task.getApkRating());
            }
            // A count of zero or less clears the text, so no stale count from another task
            // remains.
            if (task.getApkCommentCount() > 0) {
                hold.mCommentView.setText(task.getApkCommentCount() + "个评价");
            } else {
                hold.mCommentView.setText("");
            }
            if (!TextUtils.isEmpty(task.getName())) {
                hold.mTitle.setText(task.getName());
            } else {
                hold.mTitle.setText("");
            }
            if (!TextUtils.isEmpty(task.getDetail())) {
                hold.mDesc.setText(task.getDetail());
            } else {
                hold.mDesc.setText("");
            }
            if (task.getTotalScore() > 0) {
                // The score is wrapped in the same markup form that the DailyTask branch uses and
                // is passed to SingleTextView unchanged. Example: a total of 30 gives "<!30 26
                // #ffa633!> " followed by the score name.
                String score = "<!" + task.getTotalScore() + " 26 #ffa633!> " + AppUtils.getScoreName();
                hold.mScoreView.setText(score);
                hold.mScoreView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the score's space, so the row layout does not
                // shift.
                hold.mScoreView.setVisibility(View.INVISIBLE);
            }
        } else if (object instanceof DailyTask) {
            DailyTask dailyTask = (DailyTask) object;
            if (!TextUtils.isEmpty(dailyTask.getIcon())) {
                ImageUtils.displayImage(dailyTask.getIcon(), hold.mIcon, DisplayUtils.dip2px(
                        mContext, 7));
            }
            if (!TextUtils.isEmpty(dailyTask.getTitle())) {
                hold.mTitle.setText(dailyTask.getTitle());
            } else {
                hold.mTitle.setText("");
            }
            if (!TextUtils.isEmpty(dailyTask.getDesc())) {
                hold.mDesc.setText(dailyTask.getDesc());
            } else {
                hold.mDesc.setText("");
            }
            // A score of zero or less hides the score view but keeps its space, as in the Task
            // branch.
            if (dailyTask.getScore() > 0) {
                String score = "<!" + dailyTask.getScore() + " 26 #ffa633!> "+AppUtils.getScoreName();
                hold.mScoreView.setText(score);
                hold.mScoreView.setVisibility(View.VISIBLE);
            } else {
                hold.mScoreView.setVisibility(View.INVISIBLE);
            }
            // These views are hidden after the text fields are set, so a row recycled from a Task
            // shows no stale rating or comment count.
            hold.mStarView.setVisibility(View.INVISIBLE);
            hold.mCommentView.setVisibility(View.INVISIBLE);
        } else {
            // The holder is left untouched for an element of any other type.
            return null;
        }
        // These settings apply to both kinds of row. "trapeziod" is passed to CornerView exactly
        // as spelled.
        hold.mDownloadView.setVisibility(View.INVISIBLE);
        hold.mCornerView.setType("trapeziod");
        hold.mCornerView.setColor(Color.parseColor("#ffa633"));
        hold.mCornerView.setText("强烈推荐");
        return convertView;
    }

    /**
     * Cached child views of one row.
     */
    class ViewHolder {
        GifView mIcon;

        SingleTextView mTitle;

        SingleTextView mDesc;

        SingleTextView mDownloadView;

        SingleTextView mCommentView;

        SingleTextView mScoreView;

        StarView mStarView;

        CornerView mCornerView;
    }
}
