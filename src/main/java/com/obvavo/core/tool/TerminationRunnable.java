/*
 * Runnable whose run loop should poll signal, which stop sets from any thread.
 */
package com.obvavo.core.tool;

public abstract class TerminationRunnable implements Runnable {
    protected volatile boolean signal = false;

    public void stop() {
        signal = true;
    }
}
