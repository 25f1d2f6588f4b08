/*
 * Lazily picks and caches one process-wide ReportEvent. The first make() reads a manifest
 * meta-data flag and maps it through StatisticsType. It then stores either the Umeng-backed
 * reporter or a dynamic proxy whose methods only log a warning. Later calls return the cached
 * instance, and setReportEvent can replace it at any time.
 */
package com.obvavo.core.statistics;

import com.obvavo.core.AndroidApplication;
import com.obvavo.core.Const;
import com.obvavo.core.tool.AndroidTool;
import com.obvavo.core.tool.LogTool;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

public class ReportEventFactory {

    private static final AtomicReference<ReportEvent> mReportEventRef = new AtomicReference<>();

    public static ReportEvent make() {
        try {
            return doMake();
        } catch (Throwable e) {
            // A missing package, a null meta-data bundle or a non-String flag all end here. The
            // fallback proxy is cached, so later calls do not retry the lookup.
            ReportEvent failProxy = initFailReportEvent();
            mReportEventRef.set(failProxy);
            return failProxy;
        }
    }

    private static ReportEvent doMake() throws Throwable {
        ReportEvent currProxy = mReportEventRef.get();
        if (currProxy == null) {
            // T is inferred as String, so a meta-data value of another type fails with
            // ClassCastException here and falls back through make().
            String flagInfo = AndroidTool.readMetaDataValue(AndroidApplication.getApplication(), Const.LY_STATISTICS_NAME);
            StatisticsType type = StatisticsType.positionByFlag(flagInfo);
            switch (type) {
                case UMENG:
                    mReportEventRef.set(initUmengReportEvent());
                    break;
                case NOTHING:
                default:
                    mReportEventRef.set(initFailReportEvent());
                    break;
            }
            return mReportEventRef.get();
        } else {
            return currProxy;
        }
    }

    private static ReportEvent initFailReportEvent() {
        // Returning null from the handler works because every ReportEvent method is void.
        return (ReportEvent) Proxy.newProxyInstance(ReportEventFactory.class.getClassLoader(), new Class[]{ReportEvent.class},
                (Object proxyObj, Method method, Object[] args) -> {
                    LogTool.w("failReportEvent", "not install reportEventImpl");
                    return null;
                });
    }

    public static void setReportEvent(ReportEvent reportEvent) {
        mReportEventRef.set(reportEvent);
    }

    private static ReportEvent initUmengReportEvent() {
        return new UmengReportEventImpl();
    }

}
