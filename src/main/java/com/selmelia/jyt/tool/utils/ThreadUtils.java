/*
 * Runs tasks on one fixed pool of four scheduled threads shared by all callers, either at once or
 * after a delay in milliseconds.
 */
package com.selmelia.jyt.tool.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background work on a small shared pool.
 */
public class ThreadUtils {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(4);

    public static void schedule(Runnable runnable) {
        // execute on a scheduled pool wraps the task in a future that nobody reads, so an
        // exception the task throws is not reported.
        EXECUTOR.execute(runnable);
    }

    /** Runs after delay milliseconds. */
    public static void schedule(Runnable runnable, long delay) {
        EXECUTOR.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
