/*
 * Runs background work on a shared cached pool. Delayed work waits on a single scheduler thread
 * and is then handed to that pool, so a long task never holds up later timers.
 */
package com.velvotro.landing.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程：任务不排队，各自在空闲线程或新线程上执行；延时任务到时再交给线程池
 */
public abstract class ThreadUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Only forwards tasks, so its one thread is busy just for the hand-off.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

    public static void schedule(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * The delay runs until the hand-off; the task then starts as soon as the pool gives it a
     * thread.
     */
    public static void schedule(final Runnable runnable, long delayMs) {
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                EXECUTOR.execute(runnable);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
