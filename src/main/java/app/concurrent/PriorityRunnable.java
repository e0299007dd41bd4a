/*
 * Wraps a task so the thread running it is first set to the default priority, then runs the task
 * on that thread.
 */
package app.concurrent;

import android.os.Process;

final class PriorityRunnable implements Runnable {
    private final Runnable task;

    public PriorityRunnable(Runnable task, int priority) {
        this.task = task;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        task.run();
    }
}
