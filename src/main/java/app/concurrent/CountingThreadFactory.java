/*
 * Creates threads from the platform default factory. Each task is wrapped so it resets its
 * thread's priority on start, and each thread is named with a per-factory sequence number.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.common.internal.Preconditions;

public class CountingThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger();
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String name;

    public CountingThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        final Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // getAndIncrement gives each concurrent call its own number, so a factory named "io"
        // yields "io[0]", then "io[1]".
        thread.setName(name + "[" + counter.getAndIncrement() + "]");
        return thread;
    }
}
