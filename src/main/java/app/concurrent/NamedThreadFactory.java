/*
 * Creates threads from the platform default factory, with each task wrapped so it resets its
 * thread's priority on start.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String name;

    public NamedThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        final Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // Every thread from one factory gets the same name, with no counter as
        // CountingThreadFactory adds.
        thread.setName(name);
        return thread;
    }
}
