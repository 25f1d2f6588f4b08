/*
 * Tests ThreadTool's scheduling: main-looper posts with delay and removal, async execution on a
 * pool with delay, and repeating timed polling with argument checks. The UI test drives
 * Robolectric's main looper by hand, so nothing posted runs until idleFor moves the clock. The
 * async test resets ThreadTool's static pool fields by reflection, so the pool is created inside
 * that test.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(ConsentGrantedTestRunner.class)
public class ThreadToolTest {

    @Test
    public void uiTasksRunOnTheMainLooperInTime() {
        AtomicInteger now = new AtomicInteger(), delayed = new AtomicInteger(), removed = new AtomicInteger();
        Runnable remove = removed::incrementAndGet;
        // Even the immediate post does not run synchronously; it waits in the main queue until the
        // looper is idled, so now is still 0 after it.
        ThreadTool.executeOnUiThread(now::incrementAndGet);
        ThreadTool.executeOnUiThreadDelay(delayed::incrementAndGet, 500);
        ThreadTool.executeOnUiThreadDelay(remove, 100);
        // Removing the 100 ms runnable before the clock moves means it never runs, even after 500
        // ms pass.
        ThreadTool.removeOnUiThread(remove);
        assertTrue(ThreadTool.isUiThread());
        assertEquals(0, now.get());
        // 499 ms runs the immediate task but not the 500 ms one; one more millisecond reaches its
        // due time exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, now.get());
        assertEquals(0, delayed.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, delayed.get());
        assertEquals(0, removed.get());
    }

    @Test
    public void asyncTasksRunOnThePool() throws Exception {
        // a task can be cancelled before the pool exists
        ReflectionHelpers.setStaticField(ThreadTool.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(ThreadTool.class, "sAsyncExecutor", null);
        ThreadTool.removeAsyncThreadRunnable(new TerminationRunnable() {
            @Override
            public void run() {
            }
        });
        // Two counts: one from the immediate task and one from the delayed task, so await returns
        // only after both have run.
        CountDownLatch done = new CountDownLatch(2);
        AtomicReference<String> thread = new AtomicReference<>();
        ThreadTool.executeOnAsyncThread(() -> {
            thread.set(Thread.currentThread().getName());
            done.countDown();
        });
        long start = System.nanoTime();
        ThreadTool.executeOnAsyncThreadDelay(done::countDown, 200);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // start is taken before the delayed submit, so the delayed task finishing proves at least
        // 200 ms elapsed.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
        // The thread name starting with "AsyncTask #" shows the task ran on the pool, not on the
        // test thread.
        assertTrue(thread.get().startsWith("AsyncTask #"));
    }

    @Test
    public void pollingRunsRepeatedlyAndRejectsBadArguments() throws Exception {
        CountDownLatch runs = new CountDownLatch(3);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runs.countDown();
            }
        };
        // Zero delay and a 10 ms period: three runs within 5 s show it repeats; cancel stops the
        // TimerTask afterwards.
        ThreadTool.submitTimedPollingTask(task, 0, 10);
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        task.cancel();

        AtomicInteger bad = new AtomicInteger();
        TimerTask never = new TimerTask() {
            @Override
            public void run() {
                bad.incrementAndGet();
            }
        };
        // A negative delay and a zero period are each refused: the task never runs and each call
        // logs one ERROR under tag "submitTimedPollingTask", two in all.
        ThreadTool.submitTimedPollingTask(never, -1, 10);
        ThreadTool.submitTimedPollingTask(never, 0, 0);
        // 100 ms is the window in which a wrongly accepted task, with a 10 ms period, would have
        // run.
        Thread.sleep(100);
        assertEquals(0, bad.get());
        assertEquals(2, ShadowLog.getLogsForTag("submitTimedPollingTask").stream()
                .filter(l -> l.type == Log.ERROR).count());
    }
}
