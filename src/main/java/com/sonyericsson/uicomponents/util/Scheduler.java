package com.sonyericsson.uicomponents.util;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * <code>Scheduler</code> runs tasks once per frame, from {@link #update()}, until they end.
 */
public class Scheduler {

    /**
     * A task run on every update.
     */
    public interface Task {
        /**
         * @param now The time of this update, see {@link Scheduler#now()}.
         * @return Whether the task goes on; false ends it.
         */
        boolean onUpdate(long now);
    }

    protected final ArrayList<Task> mTasks = new ArrayList<Task>();

    /**
     * @return The current time in milliseconds, on the uptime clock.
     */
    public static long now() {
        // The uptime clock stops during deep sleep, so a running animation does not jump ahead
        // after sleep.
        return SystemClock.uptimeMillis();
    }

    /**
     * Adds a task; one added during an update runs from the next update on.
     */
    public void scheduleRunningTask(Task task) {
        mTasks.add(task);
    }

    /**
     * Removes every task, also those that the running update has not reached yet.
     */
    public void unscheduleAllRunningTasks() {
        mTasks.clear();
    }

    /**
     * Runs every task once, and drops those that end.
     */
    public void update() {
        // One time for every task in this update keeps them in step.
        long now = now();
        // The tasks are run from a copy, so tasks scheduled meanwhile wait for the next update.
        Task[] tasks = mTasks.toArray(new Task[mTasks.size()]);
        for (Task task : tasks) {
            // The contains check skips a task that an earlier task removed during this update, for
            // example through unscheduleAllRunningTasks.
            if (mTasks.contains(task) && !task.onUpdate(now)) {
                mTasks.remove(task);
            }
        }
    }
}
