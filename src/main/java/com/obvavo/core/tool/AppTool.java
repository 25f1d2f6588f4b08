/*
 * Static helpers for processes and the app window. They find the current process name, tell
 * whether this is the main process or main thread, read a parent pid by reflection, shut down
 * processes running under the package name, test whether the app is in the foreground and hide the
 * system bars. The process lookups go through getRunningAppProcessInfos, which returns null rather
 * than an empty iterator.
 */
package com.obvavo.core.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppTool {

    /**
     * 获取当前进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {

        // Looks for the entry whose pid equals this process. It gives null when the list is
        // unavailable or empty, or when no entry matches.
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = getRunningAppProcessInfos(context);
        if (iterator != null) {
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();

                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * 判断是否是主进程
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        String packageName = context.getPackageName();
        // Only the process named exactly after the package counts as main; a name such as
        // package:remote, or null, gives false.
        return packageName.equals(currentProcessName);
    }

    /**
     * 是否是主线程
     *
     * @return
     */
    public static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        // Compares loopers by identity. A thread without a looper has a null myLooper and gives
        // false.
        return myLooper == mainLooper;
    }

    public static int getPPid(int id) {
        int pid = -1;
        try {
            // Calls a hidden Process method by reflection; any failure is printed and -1 is
            // returned.
            @SuppressLint("PrivateApi") Method mt = Process.class.getDeclaredMethod("getParentPid", int.class);
            pid = (int) mt.invoke(null, id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pid;
    }

    /**
     * 退出程序
     *
     * @param context
     */
    public static void exitGameProcess(Context context) {
        try {
            List<Integer> gameProcessIds = getGameProcessId(context);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // Only processes named exactly like the package are killed, which includes this
            // process when it is the main one; pid 0 is skipped.
            for (int pid : gameProcessIds) {
                if (pid != 0) {
                    Process.killProcess(pid);
                }
            }
            // Reached only if killProcess did not end this process. For example, a call from
            // package:remote kills the main process and then exits itself here.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*通过游戏包名统计游戏进程信息*/
    private static List<Integer> getGameProcessId(Context context) {
        List<Integer> pids = new ArrayList<Integer>();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = getRunningAppProcessInfos(context);
        if (iterator != null) {
            String packname = context.getPackageName();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = iterator.next();
                // Exact name match, so package:suffix processes are not collected.
                if (appProcessInfo.processName.equals(packname)) {
                    pids.add(appProcessInfo.pid);
                }
            }
        }
        return pids;
    }

    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        // Null and empty lists both map to null, so callers check a single case.
        if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
            return runningAppProcesses.iterator();
        } else {
            return null;
        }
    }

    /**
     * 游戏是否在前台
     *
     * @param context 建议传入Application Context
     * @return
     */
    public static boolean isGameForeground(Context context) {

        try {
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The test uses contains, so for current name pkg both pkg and pkg:remote qualify.
                // Foreground and foreground-service importance both count.
                if (process.processName.contains(AppTool.getCurrentProcessName(context))
                        && (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 隐藏虚拟按键
     *
     * @param activity
     */
    @SuppressLint("NewApi")
    public static void hideVirtualButton(Activity activity) {

        // IMMERSIVE_STICKY exists from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode keeps the bars hidden: a swipe shows them briefly and they
            // hide again. The layout flags draw content under the bars, so it does not jump when
            // they appear.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 保持布局稳定
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏下方
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 沉浸模式
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
