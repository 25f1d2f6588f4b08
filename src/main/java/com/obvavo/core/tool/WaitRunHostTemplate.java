/*
 * One-shot gate: the first notifyRun opens it permanently, so later added tasks post immediately.
 */
package com.obvavo.core.tool;

import java.util.concurrent.atomic.AtomicBoolean;

public class WaitRunHostTemplate extends WaitRunHost {
    private final AtomicBoolean mInitFlag = new AtomicBoolean(false);

    @Override
    public boolean canItRun() {
        return mInitFlag.get();
    }

    @Override
    public synchronized void notifyRun() {
        // Set before flushing so canItRun is already true once the queue empties.
        mInitFlag.set(true);
        super.notifyRun();
    }
}
