package com.obvavo.core.tool;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restriction (API 28+) by exempting every signature through VMRuntime.
 */
public class Reflection {

    /**
     * Never throws: where the platform has no restriction or refuses, nothing changes.
     */
    public static void unseal(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // Looked up through reflection on Class itself, so the caller is the boot class path.
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            Object vmRuntime = getRuntime.invoke(null);
            setHiddenApiExemptions.invoke(vmRuntime, new Object[]{new String[]{"L"}});
        } catch (Throwable throwable) {
            LogTool.w("Reflection", "unseal failed : " + throwable);
        }
    }
}
