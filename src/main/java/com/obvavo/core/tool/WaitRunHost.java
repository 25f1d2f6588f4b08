/*
 * Holds runnables until a subclass condition allows them, then posts them to the UI thread.
 * addWaitRunTask posts at once when canItRun is true and queues the runnable otherwise; notifyRun
 * posts every queued one in order and empties the queue. Both methods lock the host, so an add
 * cannot interleave with a flush.
 */
package com.obvavo.core.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class WaitRunHost {
    /**
     * 需要等待自己的调用者执行时执行的Runnable队列
     */
    protected final List<Runnable> mRunnableList = Collections.synchronizedList(new ArrayList<>());

    public abstract boolean canItRun();

    public synchronized void addWaitRunTask(Runnable runnable) {
        if (canItRun()) {
            ThreadTool.executeOnUiThread(runnable);
            LogTool.d("WaitRunHost", "current host Allow dependencies to run : " + runnable);
        } else {
            mRunnableList.add(runnable);
            LogTool.d("WaitRunHost", "Do not allow dependencies to run , " +
                    "add runnable to Waiting queue : " + runnable);
        }
    }

    public synchronized void notifyRun() {
        // The snapshot fixes exactly which tasks are posted and then removed.
        List<Runnable> copyList = new ArrayList<>(mRunnableList);
        for (Runnable runnable : copyList) {
            LogTool.d("WaitRunHost", "receive host notify , running : " + runnable);
            ThreadTool.executeOnUiThread(runnable);
        }
        mRunnableList.removeAll(copyList);
    }
}
