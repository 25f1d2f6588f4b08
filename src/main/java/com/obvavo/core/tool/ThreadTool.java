/*
 * Gives shared access to several execution contexts: a lazily built scheduled pool for background
 * work, two dedicated HandlerThread loopers named file_io and sm_thread, a main-looper Handler and
 * one static Timer for periodic polling. Each context is created on its first request, so callers
 * never set anything up; the execute, delay and remove helpers only route a runnable to the
 * matching context. Cancelling an async task first flags it through TerminationRunnable and then
 * takes it off the pool's queue.
 */
package com.obvavo.core.tool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadTool {
    private static final int ASYNCTASK_CORE_SIZE = 4;
    private static final int MAX_ASYNC_SIZE = 20;

    private static final int TIME_UI_ALARM = 300;
    private static final int TIME_ASYNC_ALARM = 5000;

    /**
     * Guarded by the synchronized initialize, which is the only place that sets it.
     */
    private static boolean sInitialized = false;
    /**
     * One Timer means one background thread runs every polling task in turn, so a slow task delays
     * the others.
     */
    private static final Timer timer = new Timer();

    private static HandlerThread sFileThread;
    private static Handler sFileThreadHandler;

    private static HandlerThread sSDKMainThread;
    private static Handler sSDKMainThreadHandler;

    private static ScheduledThreadPoolExecutor sAsyncExecutor;
    private static Handler sUiHandler;

    /**
     * Threads are named AsyncTask #1, #2 and so on. The atomic counter gives distinct numbers even
     * when threads are created concurrently.
     */
    private static final ThreadFactory sAsyncFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Every public pool method calls this first. Synchronization ensures a single pool even when
     * the first calls race.
     */
    private static synchronized void initialize() {
        if (sInitialized) {
            return;
        }
        sAsyncExecutor = initThreadExecutor(ASYNCTASK_CORE_SIZE, MAX_ASYNC_SIZE, sAsyncFactory);
        sInitialized = true;
    }

    private static ScheduledThreadPoolExecutor initThreadExecutor(
            int poolSize,
            int maximumPoolSize,
            ThreadFactory factory
    ) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(poolSize, factory);
        executor.setMaximumPoolSize(maximumPoolSize);
        // Pool threads above the core count end after one idle second.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        // Rejection still throws, as the default policy would, but the message names the task's
        // class so the source is identifiable.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                String name;
                try {
                    // report the enclosing class of an anonymous/inner runnable
                    Field outerField = r.getClass().getDeclaredField("this$0");
                    outerField.setAccessible(true);
                    name = outerField.get(r).getClass().getName();
                } catch (NoSuchFieldException | IllegalAccessException ex) {
                    name = r.getClass().getName();
                }
                throw new RejectedExecutionException("Task " + name + " rejected from " + e.toString());
            }
        });

        return executor;
    }

    /**
     * Synchronized, so only one file_io thread is ever started. All posts then run one at a time
     * on that thread, in order.
     */
    public static synchronized Handler getFileThreadHandler() {
        if (sFileThreadHandler == null) {
            sFileThread = new HandlerThread("file_io");
            sFileThread.start();
            sFileThreadHandler = new Handler(sFileThread.getLooper());
        }
        return sFileThreadHandler;
    }

    /**
     * Same lazy single-thread pattern as the file handler, with its own sm_thread looper.
     */
    public static synchronized Handler getSDKMainThreadHandler() {
        if (sSDKMainThreadHandler == null) {
            sSDKMainThread = new HandlerThread("sm_thread");
            sSDKMainThread.start();
            sSDKMainThreadHandler = new Handler(sSDKMainThread.getLooper());
        }
        return sSDKMainThreadHandler;
    }

    public static Handler getUiThreadHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static ScheduledExecutorService getAsyncExecutor() {
        initialize();
        return sAsyncExecutor;
    }

    public static void executeOnSDKMainThread(Runnable runnable) {
        getSDKMainThreadHandler().post(runnable);
    }

    public static void executeOnFileThread(Runnable runnable) {
        getFileThreadHandler().post(runnable);
    }

    public static void executeOnAsyncThread(Runnable runnable) {
        initialize();
        sAsyncExecutor.execute(runnable);
    }

    public static void executeOnAsyncThreadDelay(Runnable runnable, long delayMillis) {
        initialize();
        sAsyncExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * stop is called before remove because remove only drops a task still waiting in the queue. A
     * run already in progress ends only if its run method checks signal.
     */
    public static void removeAsyncThreadRunnable(TerminationRunnable runnable) {
        runnable.stop();
        initialize();
        sAsyncExecutor.remove(runnable);
    }

    public static void executeOnUiThread(Runnable runnable) {
        getUiThreadHandler().post(runnable);
    }

    public static void executeOnUiThreadDelay(Runnable runnable, long delayMillis) {
        getUiThreadHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Drops pending posts of this exact runnable instance, delayed ones included. A run already
     * executing is not affected.
     */
    public static void removeOnUiThread(Runnable runnable) {
        getUiThreadHandler().removeCallbacks(runnable);
    }

    /**
     * Looper.myLooper is null on a thread without a looper, so such threads report false.
     */
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Fixed-delay scheduling: with delay 0 and period 1000 the task runs at once, then about one
     * second after each previous run starts.
     */
    public static void submitTimedPollingTask(
            final TimerTask task,
            final long delay,
            final long period
    ) {
        // Timer.schedule throws IllegalArgumentException for these inputs, so bad arguments are
        // logged and dropped instead.
        if (delay < 0) {
            LogTool.e("submitTimedPollingTask", "Negative delay");
            return;
        }
        if (period <= 0) {
            LogTool.e("submitTimedPollingTask", "Non-positive period");
            return;
        }

        timer.schedule(task, delay, period);
    }
}
