/*
 * Holds one shared pool of four threads for background and delayed tasks, reached through a single
 * instance.
 */
package com.example.lingo.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The app's background threads. */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    /**
     * Up to four tasks run at the same time, and further tasks wait in the pool's queue.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The returned future lets the caller cancel the task before its delay runs out.
     */
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }
}
