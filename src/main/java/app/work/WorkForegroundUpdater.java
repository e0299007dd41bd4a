package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.a_2;
import androidx.work.impl.utils.futures.d_2;

import java.util.UUID;

import concurrent.ListenableFuture;
import core.ForegroundInfo;
import core.ForegroundUpdater;
import core.Logger;
import core.WorkSpec;
import executor.TaskExecutor;
import foreground.ForegroundProcessor;
import model.WorkSpecDao;

/**
 * An implementation of {@link ForegroundUpdater} which hands the work to the
 * {@link ForegroundProcessor} and starts the foreground service with the appropriate parameters.
 */
public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.createTag("WMFgUpdater");

    final WorkSpecDao workSpecDao;
    final ForegroundProcessor foregroundProcessor;
    private final TaskExecutor taskExecutor;

    public WorkForegroundUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull ForegroundProcessor foregroundProcessor,
            @NonNull TaskExecutor workTaskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = workTaskExecutor;
        this.workSpecDao = workDatabase.B();
    }

    @NonNull
    @Override
    public ListenableFuture<Void> setForegroundAsync2(@NonNull final Context context,
            @NonNull final UUID workSpecId,
            @NonNull final ForegroundInfo foregroundInfo) {

        final d_2<Void> future = androidx.work.impl.utils.futures.d_2.t();
        // The DAO lookup and the service start run on the task executor, not on the caller's
        // thread. The returned future carries the outcome.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the future was cancelled before this task runs, the foreground start is
                    // skipped.
                    if (!future.isCancelled()) {
                        String workSpecIdStr = workSpecId.toString();
                        WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecIdStr);
                        // A missing or finished work spec means the worker has already returned
                        // its Result. The call is rejected with this exception instead of starting
                        // the service.
                        if (workSpec == null || workSpec.isFinished()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must "
                                    + "complete before a ListenableWorker signals completion of "
                                    + "work by returning an instance of Result.");
                        }
                        // The processor is told first. Then the service intent is built and
                        // started for the same id and info.
                        foregroundProcessor.startForeground(workSpecIdStr, foregroundInfo);
                        Intent intent = a_2.b(context, workSpecIdStr, foregroundInfo);
                        context.startService(intent);
                    }
                    future.p(null);
                } catch (Throwable throwable) {
                    future.q(throwable);
                }
            }
        });

        return future;
    }
}
