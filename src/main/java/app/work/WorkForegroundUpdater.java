/*
 * Moves a running work item into the foreground. setForegroundAsync returns a future at once and
 * does the work on the task executor's background thread. There it loads the WorkSpec, refuses
 * items that are missing or finished, and tells the ForegroundProcessor to start the foreground.
 * It then sends SystemForegroundDispatcher's notify intent as a service start, and any throwable
 * along the way completes the future exceptionally.
 */
package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

/**
 * An implementation of {@link ForegroundUpdater} which hands the work to the
 * {@link ForegroundProcessor} and starts the foreground service with the appropriate parameters.
 */
public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    final WorkSpecDao workSpecDao;
    final ForegroundProcessor foregroundProcessor;
    private final TaskExecutor taskExecutor;

    public WorkForegroundUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull ForegroundProcessor foregroundProcessor,
            @NonNull TaskExecutor workTaskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = workTaskExecutor;
        this.workSpecDao = workDatabase.workSpecDao();
    }

    @NonNull
    @Override
    public ListenableFuture<Void> setForegroundAsync(@NonNull final Context context,
            @NonNull final UUID workSpecId,
            @NonNull final ForegroundInfo foregroundInfo) {

        // The future is the only result channel: callers learn of success, or of the
        // IllegalStateException, through it.
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A future cancelled before the task runs skips both the foreground start and
                    // the service intent.
                    if (!future.isCancelled()) {
                        String workSpecIdStr = workSpecId.toString();
                        WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecIdStr);
                        // A null WorkSpec means no row matches the id. Either case is reported
                        // through the future rather than thrown to the caller.
                        if (workSpec == null || workSpec.state.isFinished()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must "
                                    + "complete before a ListenableWorker signals completion of "
                                    + "work by returning an instance of Result.");
                        }
                        // The processor is told first, then the service is started with a notify
                        // intent built from the same id and ForegroundInfo.
                        foregroundProcessor.startForeground(workSpecIdStr, foregroundInfo);
                        Intent intent = SystemForegroundDispatcher.createNotifyIntent(context, workSpecIdStr, foregroundInfo);
                        context.startService(intent);
                    }
                    future.set(null);
                } catch (Throwable throwable) {
                    future.setException(throwable);
                }
            }
        });

        return future;
    }
}
