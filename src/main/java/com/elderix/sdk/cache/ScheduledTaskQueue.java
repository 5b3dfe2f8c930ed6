/*
 * Runs ScheduledTask objects on a Handler once they are due. schedule appends to a pending list
 * under the lock and posts the runner immediately. The runner merges pending tasks into a
 * deadline-ordered list, runs those that are due, and reposts itself for the earliest remaining
 * deadline. Each post first removes the previous one, so at most one runner post is outstanding.
 */
package com.elderix.sdk.cache;

import android.os.Handler;
import android.os.SystemClock;

import com.elderix.sdk.scheduler.ScheduledTask;

import java.util.LinkedList;
import java.util.ListIterator;

public class ScheduledTaskQueue {
    private Handler handler = null;
    private LinkedList<ScheduledTask> pendingTasks = null;
    private LinkedList<ScheduledTask> scheduledTasks = null;
    private Object lock = new Object();
    private Runnable runnable = new Runnable() {
        public void run() {
            // Due tasks run while this lock is held; a task that calls schedule re-enters it on
            // the same thread.
            synchronized (ScheduledTaskQueue.this.lock) {
                ScheduledTaskQueue.this.runDueTasks(ScheduledTaskQueue.this.scheduledTasks, SystemClock.elapsedRealtime());
                if (ScheduledTaskQueue.this.scheduledTasks.size() != 0) {
                    // The deadline minus elapsedRealtime is used as a postDelayed delay, so
                    // deadlines must be in elapsedRealtime milliseconds; an overdue head is
                    // clamped to a delay of 0.
                    long nextRunTime = ScheduledTaskQueue.this.scheduledTasks.get(0).getDeadline() - SystemClock.elapsedRealtime();
                    if (nextRunTime < 0L) {
                        nextRunTime = 0L;
                    }

                    ScheduledTaskQueue.this.scheduleRun(nextRunTime);
                }

            }
        }
    };

    public ScheduledTaskQueue(Handler handler) {
        this.pendingTasks = new LinkedList();
        this.scheduledTasks = new LinkedList();
        this.handler = handler;
    }

    public void schedule(ScheduledTask scheduledTask) {
        if (scheduledTask != null) {
            synchronized (this.lock) {
                this.pendingTasks.add(scheduledTask);
                this.scheduleRun(0L);
            }

        }
    }

    public void clear() {
        synchronized (this.lock) {
            this.cancelTasks(this.pendingTasks);
            this.cancelTasks(this.scheduledTasks);
        }
    }

    /**
     * Each task in the list has run invoked before the list is emptied.
     */
    private void cancelTasks(LinkedList<ScheduledTask> scheduledTaskList) {
        if (scheduledTaskList != null) {

            for (ScheduledTask scheduledTask : scheduledTaskList) {
                scheduledTask.run();
            }

            scheduledTaskList.clear();
        }
    }

    private void scheduleRun(long delay) {
        // With no handler nothing is posted, and tasks stay in the lists.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.runnable);
            this.handler.postDelayed(this.runnable, delay);
        }
    }

    private LinkedList<ScheduledTask> drainPending() {
        synchronized (this.lock) {
            // Swapping in a fresh list lets schedule keep adding while the old batch is merged.
            LinkedList pendingTasks = this.pendingTasks;
            this.pendingTasks = new LinkedList();
            return pendingTasks;
        }
    }

    // Moves pending tasks into the list, replacing tasks with the same id and keeping it ordered by run time
    private void mergeSorted(LinkedList<ScheduledTask> scheduledTaskList) {
        LinkedList pendingTasks = this.drainPending();
        ListIterator pendingTaskIterator = pendingTasks.listIterator(0);

        while (pendingTaskIterator.hasNext()) {
            ScheduledTask scheduledTask = (ScheduledTask) pendingTaskIterator.next();

            ListIterator scheduledTaskListIterator = scheduledTaskList.listIterator(0);
            while (scheduledTaskListIterator.hasNext()) {
                ScheduledTask tempTask = (ScheduledTask) scheduledTaskListIterator.next();

                // Only the first task with an equal key is removed, so a pending task replaces an
                // earlier one with that key, including one merged earlier from the same batch.
                if (tempTask.getKey().equals(scheduledTask.getKey())) {
                    scheduledTaskListIterator.remove();
                    break;
                }
            }

            scheduledTaskListIterator = scheduledTaskList.listIterator(0);
            boolean insertBefore = false;

            ScheduledTask tempTask;
            while (scheduledTaskListIterator.hasNext()) {
                tempTask = (ScheduledTask) scheduledTaskListIterator.next();

                // The comparison is strictly greater, so a task goes after existing ones with an
                // equal deadline. Example: for deadlines 100, 200, 200, 300, a new 200 stops at
                // 300, whose previousIndex of 3 inserts it at index 3.
                if (tempTask.getDeadline() > scheduledTask.getDeadline()) {
                    insertBefore = true;
                    break;
                }
            }

            if (insertBefore) {
                int insertIndex = scheduledTaskListIterator.previousIndex();
                if (insertIndex == -1) {
                    scheduledTaskList.addFirst(scheduledTask);
                } else {
                    scheduledTaskList.add(insertIndex, scheduledTask);
                }
            } else {
                scheduledTaskList.addLast(scheduledTask);
            }
        }


    }

    private void runDueTasks(LinkedList<ScheduledTask> scheduledTaskList, long duetime) {
        this.mergeSorted(scheduledTaskList);
        LinkedList dueTasks = new LinkedList();

        // Collection stops at the first task that isDue rejects, and the due tasks are moved out
        // before any of them runs.
        while (scheduledTaskList.size() > 0 && scheduledTaskList.getFirst().isDue(duetime)) {
            dueTasks.add(scheduledTaskList.removeFirst());
        }

        for (ScheduledTask dueTask : (LinkedList<ScheduledTask>) dueTasks) {
            try {
                // Exceptions from one task are swallowed so the remaining due tasks still run.
                dueTask.run();
            } catch (Exception e) {
                ;
            }
        }
    }
}
