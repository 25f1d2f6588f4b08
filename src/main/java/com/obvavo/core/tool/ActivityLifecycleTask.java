/*
 * Singleton lifecycle callback that tracks the top activity and counts started activities to
 * detect moves between foreground and background. It also lets callers defer work until a given
 * activity is visible. Every created activity gets its window flagged to keep the screen on. Only
 * BaseActivity instances get an entry in the info map; resume, pause and
 * runWhenTheActivityIsVisible act only on those entries, and destroy drops them.
 */
package com.obvavo.core.tool;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.obvavo.core.ObvavoActivityLifecycleCallback;
import com.obvavo.core.component.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * activity 生命周期管理类
 */
public class ActivityLifecycleTask extends ObvavoActivityLifecycleCallback {
    private static ActivityLifecycleTask sActivityLifecycleTask;

    /**
     * Entries live from onActivityCreated to onActivityDestroyed, so the map holds each
     * BaseActivity strongly until it is destroyed.
     */
    private final Map<Activity, ActivityEnhanceInfo> mActivityActivityEnhanceInfoMap;

    /**
     * Weak, so it does not keep a finished activity alive. Create, start and resume set it; pause
     * clears it to an empty reference.
     */
    private WeakReference<Activity> topActivity = null;
    /**
     * Number of started but not yet stopped activities. A change from 0 to 1 means the app came to
     * the front; a change from 1 to 0 means it went to the back.
     */
    private int mRefCount = 0;

    private List<BackgroundListener> backgroundListenerList;

    /**
     * Kept in a plain ArrayList, so a listener added twice is called twice.
     */
    public void addBackListener(BackgroundListener listener) {
        backgroundListenerList.add(listener);
    }

    public void removeBackListener(BackgroundListener listener) {
        backgroundListenerList.remove(listener);
    }

    public interface BackgroundListener {
        void change(Activity activity, boolean isToBack);
    }

    public static ActivityLifecycleTask getInstance() {
        if (sActivityLifecycleTask == null) {
            synchronized (ActivityLifecycleTask.class) {
                if (sActivityLifecycleTask == null) {
                    sActivityLifecycleTask = new ActivityLifecycleTask();
                }
            }
        }
        return sActivityLifecycleTask;
    }

    private ActivityLifecycleTask() {
        mActivityActivityEnhanceInfoMap = new ConcurrentHashMap<>();
        backgroundListenerList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        ObjEmptySafety.ofNullable(activity.getWindow()).ifPresent(window -> {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
        if (activity instanceof BaseActivity) {
            mActivityActivityEnhanceInfoMap.put(activity, new ActivityEnhanceInfo());
        }
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // isVisible is set before the queued tasks run, so a task that calls
        // runWhenTheActivityIsVisible for this activity runs its runnable at once instead of
        // queuing it.
        ObjEmptySafety.ofNullable(mActivityActivityEnhanceInfoMap.get(activity)).ifPresent(info -> {
            info.isVisible = true;

            LogTool.d("run wait task start", "activity = " + activity + "\ttasks size = " + info.mRunWhenTheActivityIsVisibleTasks.size());
            // Tasks run from a copy, so the loop is not disturbed by changes to the list.
            // removeAll then drops only the tasks that just ran.
            List<Runnable> tmp = new ArrayList<>(info.mRunWhenTheActivityIsVisibleTasks);
            Enhance.forEach(tmp, Runnable::run);
            info.mRunWhenTheActivityIsVisibleTasks.removeAll(tmp);
            LogTool.d("run wait task end", "activity = " + activity + "\ttasks size = " + info.mRunWhenTheActivityIsVisibleTasks.size());
        });
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        topActivity = new WeakReference<>(activity);

        // Listeners hear isToBack=false only on the start from zero. For example, 0 notifies and
        // becomes 1, while a second activity going from 1 to 2 notifies nobody.
        if (mRefCount == 0) {
            Enhance.forEach(backgroundListenerList, backgroundListener -> {
                // A listener's exception is swallowed, so the remaining listeners still run and
                // the count is still incremented.
                try {
                    backgroundListener.change(activity, false);
                } catch (Throwable throwable) {
                }
            });
        }
        mRefCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count drops before the check, so the last stop (1 to 0) reports isToBack=true along
        // with the stopping activity.
        mRefCount--;
        if (mRefCount == 0) {
            Enhance.forEach(backgroundListenerList, backgroundListener -> {
                try {
                    backgroundListener.change(activity, true);
                } catch (Throwable throwable) {
                }
            });
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        // After pause, obtainTopActivity returns null until the next start or resume.
        topActivity = new WeakReference<>(null);
        ObjEmptySafety.ofNullable(mActivityActivityEnhanceInfoMap.get(activity)).ifPresent(info -> {
            info.isVisible = false;
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        mActivityActivityEnhanceInfoMap.remove(activity);
    }

    /**
     * Runs at once if the activity is visible, otherwise queues the runnable until its next
     * resume. For an activity without an entry, such as a non-BaseActivity or one already
     * destroyed, the runnable is dropped without notice.
     */
    public void runWhenTheActivityIsVisible(Activity activity, Runnable runnable) {
        ObjEmptySafety.ofNullable(mActivityActivityEnhanceInfoMap.get(activity)).ifPresent(info -> {
            if (info.isVisible) {
                runnable.run();
            } else {
                info.mRunWhenTheActivityIsVisibleTasks.add(runnable);
            }
        });
    }

    public Activity obtainTopActivity() {
        // The field is read once, so the null check and get() use the same reference.
        WeakReference<Activity> topActivity = this.topActivity;
        return topActivity != null ? topActivity.get() : null;
    }

    /**
     * Per-activity visibility plus the tasks waiting for it.
     */
    private static class ActivityEnhanceInfo {
        public boolean isVisible;// activity 是否处于可见状态
        public List<Runnable> mRunWhenTheActivityIsVisibleTasks = new ArrayList<>();
    }

}
