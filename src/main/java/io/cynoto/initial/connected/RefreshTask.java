/*
 * Connected step that refreshes the task manager's tasks and then its finished tasks.
 */
package io.cynoto.initial.connected;

import io.cynoto.manager.TaskManager;

public class RefreshTask implements ConnectedInitialize {

    @Override
    public void initialize() {
        TaskManager.instance.refresh();
        TaskManager.instance.refreshFinishedTasks();
    }

}
