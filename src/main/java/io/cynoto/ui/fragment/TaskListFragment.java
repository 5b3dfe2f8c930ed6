/*
 * Shows a list of tasks that may mix Task and DailyTask objects, held in the shared tasks list
 * from BaseTaskFragment. Inside TaskListActivity it uses TaskListAdapter and handles item clicks;
 * in any other activity it uses CompleteTaskAdapter with no click handling. The loading and retry
 * views, and the refresh flow through TaskManager.instance, work as in the other task fragment;
 * refresh copies the new items into the list unsorted and notifies the adapter.
 */
package io.cynoto.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.DailyTask;
import io.cynoto.bean.Task;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.task.CompleteTaskAdapter;
import io.cynoto.ui.activity.task.TaskAdapter;
import io.cynoto.ui.activity.task.TaskListActivity;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.adapter.TaskListAdapter;
import io.cynoto.utils.NetWorkUtil;

import java.util.ArrayList;

public class TaskListFragment extends BaseTaskFragment<Object> {

    private ListView mListView;
    private TaskAdapter mTaskListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_fragment_task_list, container, false);

        mListView = (ListView) layout.findViewById(R.id.tasklist_listview);
        loadingLayout = (FrameLayout) layout.findViewById(R.id.loading_layout);
        refreshLoyout = (LinearLayout) layout.findViewById(R.id.refresh_layout);
        refreshButton = (Button) layout.findViewById(R.id.refresh_btn);
        // Offline shows the retry view; online shows the loading view only if no refresh has been
        // delivered yet.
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

                // Taps while offline are ignored.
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
        // Only in TaskListActivity do items react to clicks; elsewhere the list is display-only.
        if (mActivity instanceof TaskListActivity) {
            mTaskListAdapter = new TaskListAdapter(mActivity, tasks);
            mListView.setAdapter(mTaskListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes tasks directly, so the list must show exactly the items of
                    // tasks, in the same order.
                    Object object = tasks.get(position);
                    if (object instanceof Task) {
                        Task task = (Task) object;
                        task.getClickAction().go();
                    } else if (object instanceof DailyTask) {
                        DailyTask dailyTask = (DailyTask) object;
                        // A DailyTask with an embedded Task uses that task's click action;
                        // otherwise its type picks the screen to open.
                        if (dailyTask.getTask() != null) {
                            dailyTask.getTask().getClickAction().go();
                        } else {
                            Intent intent = null;
                            DailyTask.Type type = dailyTask.getType();
                            switch (type) {
                                case FirstCharge:
                                    intent = new Intent(mActivity, WebviewActivity.class);
                                    // The charge page URL is the mobile base from the app config
                                    // plus "/charge".
                                    String url = Global.getAppConfig().getMobile() + "/charge";
                                    intent.putExtra("url",
                                            url);
                                    break;
                                case UserInfo:
                                    intent = new Intent(mActivity, UpdateProfileActivity.class);
                                    break;
                                // CheckInTime and ActiveApp both open the app info screen, keyed
                                // by the task id.
                                case CheckInTime:
                                case ActiveApp: {
                                    intent = new Intent(mActivity, AppInfoActivity.class);
                                    intent.putExtra("id", dailyTask.getTaskId());
                                    break;
                                }
                                case Web: {
                                    intent = new Intent(mActivity, WebviewActivity.class);
                                    intent.putExtra("url", dailyTask.getUrl());
                                    break;
                                }
                                // Any other type leaves intent null, so the null check below
                                // starts nothing.
                                default: {
                                    break;
                                }
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        } else {
            mTaskListAdapter = new CompleteTaskAdapter(mActivity, tasks);
            mListView.setAdapter(mTaskListAdapter);
        }

    }

    @Override
    public void refresh(ArrayList<Object> tasks) {
        // Null checks allow this to run before the view or adapter exists; isRefreshed then hides
        // the loading view when onCreateView runs.
        isRefreshed = true;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (refreshLoyout != null) {
            refreshLoyout.setVisibility(NetWorkUtil.isConnected() ? View.GONE : View.VISIBLE);
        }

        // A null argument leaves the current items in place; otherwise the list is replaced in
        // place, keeping the order the caller gave.
        if (tasks != null) {
            this.tasks.clear();
            this.tasks.addAll(tasks);
            if (mTaskListAdapter != null) {
                mTaskListAdapter.notifyDataSetChanged();
            }
        }
    }
}
