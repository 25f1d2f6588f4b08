package com.obvavo.testing;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that starts a {@link ConsentWatcher} (inside the sandbox) before
 * Robolectric sets up the test's application, and stops it after the test. With it, every test
 * method runs with the app created normally (eagerly, unchanged) after consent was "given".
 *
 * Backstop: the application is created in beforeTest, which @Test(timeout) does not cover, so a
 * gate that never opens would hang the fork. If setup takes longer than
 * -Dconsent.setupDeadlineMs (default 60 s), the stuck thread's stack is printed and the JVM halts.
 */
public class ConsentGrantedTestRunner extends RobolectricTestRunner {
    private static final long SETUP_DEADLINE_MS = Long.getLong("consent.setupDeadlineMs", 60_000L);

    private Class<?> watcher;

    public ConsentGrantedTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // ConsentWatcher as loaded by the sandbox class loader, so it sees the sandbox's
        // RuntimeEnvironment (this runner itself lives outside the sandbox).
        watcher = sandbox.bootstrappedClass(ConsentWatcher.class);
        startWatcher(watcher);
        Thread deadline = startDeadline(Thread.currentThread(), method);
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod); // creates the application
        } finally {
            deadline.interrupt();
        }
    }

    /** Overridable for experiments (e.g. to check the backstop). */
    protected void startWatcher(Class<?> sandboxedWatcher) throws ReflectiveOperationException {
        sandboxedWatcher.getMethod("start").invoke(null);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            super.finallyAfterTest(method);
        } finally {
            try {
                if (watcher != null) watcher.getMethod("stop").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            watcher = null;
        }
    }

    private static Thread startDeadline(Thread setupThread, FrameworkMethod method) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(SETUP_DEADLINE_MS);
            } catch (InterruptedException e) {
                return;
            }
            StringBuilder sb = new StringBuilder("Robolectric application setup for ")
                    .append(method.getDeclaringClass().getName()).append('.').append(method.getName())
                    .append(" did not finish within ").append(SETUP_DEADLINE_MS)
                    .append(" ms (consent gate stuck?); halting. Setup thread:\n");
            for (StackTraceElement e : setupThread.getStackTrace()) {
                sb.append("\tat ").append(e).append('\n');
            }
            System.err.print(sb);
            System.err.flush();
            try {
                Thread.sleep(1000); // let surefire's stream flusher forward the message
            } catch (InterruptedException ignored) {
                // halt anyway
            }
            Runtime.getRuntime().halt(3);
        }, "consent-setup-deadline");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
