package io.cynoto.ui.activity.task;

import android.widget.BaseAdapter;

/**
 * Common base of the task list adapters (new, daily, completed, download centre); each subclass
 * keeps its own list and draws its own rows.
 */
public abstract class TaskAdapter extends BaseAdapter {

    public TaskAdapter() {
        super();
    }
}
