/*
 * Shows the user's unfinished tasks in an animated expandable list, backed by the shared tasks
 * list from BaseTaskFragment. onCreateView picks between a loading view and a retry view based on
 * connectivity, and the retry button asks TaskManager.instance to refresh. refresh receives the
 * new tasks, sorts them, replaces the list contents and notifies the adapter. The first group is
 * expanded automatically once, the first time there is a group to expand after the adapter exists.
 */
package io.cynoto.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import zentaria.hi.wifi.R;

import io.cynoto.bean.Task;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.task.NotCompleteTaskAdapter;
import io.cynoto.ui.view.AnimatedExpandableListView;
import io.cynoto.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotCompleteTaskFragment extends BaseTaskFragment<Task> {

    private AnimatedExpandableListView mExpandableListView;
    private NotCompleteTaskAdapter notCompleteTaskAdapter;
    /**
     * Once set, expandFirst never expands again for this fragment instance.
     */
    private boolean isExpandableFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_fragment_task_notcomplete, container, false);
        mExpandableListView = (AnimatedExpandableListView) layout
                .findViewById(R.id.taskinfo_expandable_listview);
        loadingLayout = (FrameLayout) layout.findViewById(R.id.loading_layout);
        refreshLoyout = (LinearLayout) layout.findViewById(R.id.refresh_layout);
        refreshButton = (Button) layout.findViewById(R.id.refresh_btn);
        // Offline shows the retry view; online shows the loading view only until a refresh has
        // been delivered, so a refresh that arrived before the view was built leaves no spinner.
        if (!NetWorkUtil.isConnected()) {
            refreshLoyout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            refreshLoyout.setVisibility(View.GONE);
            loadingLayout.setVisibility(isRefreshed ? View.GONE : View.VISIBLE);
        }

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline taps do nothing; online they swap to the loading view and request new
                // data.
                if (NetWorkUtil.isConnected()) {
                    refreshLoyout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    TaskManager.instance.refresh();
                }
            }
        });
        return layout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (CommonActivity) getActivity();
        notCompleteTaskAdapter = new NotCompleteTaskAdapter(mActivity, tasks);
        mExpandableListView.setAdapter(notCompleteTaskAdapter);
        // Returning true replaces the default toggle with the animated expand and collapse.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
                    long id) {
                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mExpandableListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
        // Covers tasks that were already in the list before the adapter was created.
        expandFirst();
    }

    @Override
    public void refresh(ArrayList<Task> tasks) {
        // The null checks allow refresh to arrive before onCreateView or onActivityCreated;
        // isRefreshed then keeps the loading view hidden when the view is built.
        isRefreshed = true;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (refreshLoyout != null) {
            refreshLoyout.setVisibility(NetWorkUtil.isConnected() ? View.GONE : View.VISIBLE);
        }
        // A null argument still hides the loading view but leaves the current tasks unchanged.
        if (tasks != null) {
            this.tasks.clear();
            // The list is updated in place rather than reassigned, and expandFirst is called again
            // since this may be the first data with a group 0.
            this.tasks.addAll(sortTaskByResetTimeAndIsFinishedToday(tasks));
            if (notCompleteTaskAdapter != null) {
                notCompleteTaskAdapter.notifyDataSetChanged();
                expandFirst();
            }
        }
    }

    /**
     * Sorts the passed list in place and returns that same list. Tasks with a lower
     * isFinishedToday value come first; among equal values, a larger numeric completeTime comes
     * first. Example: (finished 0, time "10") and (finished 0, time "30") order as "30" then "10",
     * and both precede any task with finished 1. A completeTime that is not a decimal integer
     * makes parseInt throw NumberFormatException.
     */
    private ArrayList<Task> sortTaskByResetTimeAndIsFinishedToday(ArrayList<Task> tasks) {
        Collections.sort(tasks, new Comparator<Task>() {

            @Override
            public int compare(Task lhs, Task rhs) {
                int i = 1;
                int time1 = Integer.parseInt(lhs.getCompleteTime());
                int time2 = Integer.parseInt(rhs.getCompleteTime());
                int isfinished1 = lhs.getIsFinishedToday();
                int isfinished2 = rhs.getIsFinishedToday();
                if (isfinished1 > isfinished2) {
                    i = 1;
                } else if (isfinished1 == isfinished2) {
                    if (time1 > time2) {
                        i = -1;
                    } else if (time1 < time2) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                } else {
                    i = -1;
                }
                return i;
            }
        });
        return tasks;
    }

    private void expandFirst() {
        // Skips an empty list and a group 0 that is already open.
        if (notCompleteTaskAdapter.getGroupCount() != 0 && (!mExpandableListView.isGroupExpanded(0))
                && !isExpandableFirst) {
            isExpandableFirst = true;
            mExpandableListView.expandGroupWithAnimation(0);
        }
    }

}
