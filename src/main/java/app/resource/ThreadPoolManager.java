/*
 * Runs tasks on one process-wide fixed-size thread pool and counts, per TaskType, how many
 * submitted tasks have not yet finished. execute raises the count for the task's type before
 * queueing it, and the wrapped task lowers it in a finally block, so the count drops even when the
 * task throws, then hands the new count to the optional callback. PoolCompanion and
 * getSharedInstance both lead to the same single instance.
 */
package app.resource;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread Pool Management Class
 */
public final class ThreadPoolManager {
    public static final class PoolCompanion {
        public PoolCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PoolCompanion() {
        }

        public final ThreadPoolManager getInstance() {
            return ThreadPoolManager.getInstance();
        }
    }

    public static interface TaskCallback {
        void onFinished(int remainTasks);
    }

    public static final PoolCompanion companion = new PoolCompanion(null);

    private final int coreCount;
    private final LinkedBlockingQueue taskQueue;
    private final ThreadPoolExecutor executor;

    private final HashMap<TaskType, Integer> poolCountMap;

    private ThreadPoolManager() {
        this.coreCount = Runtime.getRuntime().availableProcessors();
        this.taskQueue = new LinkedBlockingQueue();
        // Core and maximum size both equal the processor count and the queue is unbounded, so the
        // pool never grows past that size and the 1-second keep-alive does not retire core
        // threads.
        this.executor = new ThreadPoolExecutor(
            coreCount,
            coreCount,
            1,
            TimeUnit.SECONDS,
            taskQueue
        );
        this.poolCountMap = new HashMap<>();
        // Every TaskType starts at zero so adjustCount never unboxes a null.
        for (TaskType taskType : TaskType.values()) {
            poolCountMap.put(taskType, 0);
        }
    }

    /**
     * Synchronized because caller threads raise counts while pool threads lower them; e.g. three
     * Download tasks submitted together deliver 2, 1 and 0 to their callbacks, one value each.
     */
    private synchronized int adjustCount(TaskType key, boolean release) {
        int count = poolCountMap.get(key);
        int diff = release ? -1 : 1;
        int refreshedCount = count + diff;
        this.poolCountMap.put(key, refreshedCount);
        return refreshedCount;
    }

    public void execute(TaskType key, Runnable runnable, TaskCallback taskCallback) {
        adjustCount(key, false);
        executor.execute(() -> {
            try {
                runnable.run();
            } finally {
                int remainTasks = adjustCount(key, true);
                if (taskCallback != null) {
                    taskCallback.onFinished(remainTasks);
                }
            }
        });
    }

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public static ThreadPoolManager getSharedInstance() {
        return companion.getInstance();
    }

    public enum TaskType {
        Init,
        Release,
        Dialog,
        Download,
        Delete
    }

}
