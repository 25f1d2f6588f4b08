/*
 * Provides a process-wide AdLoader: the first call reads the implementation class name from
 * manifest meta-data and instantiates it by reflection, later calls return the cached instance,
 * and any failure caches a FailAdLoader instead, so callers get a non-null loader.
 */
package com.obvavo.ads.core;

import android.content.Context;

import com.obvavo.ads.Ad;
import com.obvavo.ads.fail.FailAdLoader;
import com.obvavo.core.tool.AndroidTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObjEmptySafety;

import java.util.concurrent.atomic.AtomicReference;

public class AdLoaderFactory {

    private static final AtomicReference<AdLoader> mAdLoaderRef = new AtomicReference<>();

    /**
     * synchronized around the check-then-set in doMakeLoader keeps two threads from creating
     * separate loaders.
     */
    public static synchronized AdLoader makeLoader(Context context) {
        try {
            return doMakeLoader(context);
        } catch (Throwable e) {
            AdLoader failAdLoader = makeFailLoader(context);
            // Caching the fallback means later calls also get FailAdLoader without retrying
            // reflection.
            mAdLoaderRef.set(failAdLoader);
            return failAdLoader;
        }
    }

    private static AdLoader doMakeLoader(Context context) throws Throwable {
        AdLoader retAdLoader = mAdLoaderRef.get();
        if (retAdLoader == null) {
            // the concrete loader class is named in the manifest meta-data
            String adLoaderClassName = AndroidTool.readMetaDataValue(context, "ly_ad_loader_class_name");
            // Needs a public no-arg constructor; any reflection error, including a missing
            // meta-data value, propagates to makeLoader's catch.
            retAdLoader = (AdLoader) Class.forName(adLoaderClassName).newInstance();
            mAdLoaderRef.set(retAdLoader);
        }
        return retAdLoader;
    }

    private static AdLoader makeFailLoader(Context context) {
        return new FailAdLoader();
    }

    public static void printAdProcess(AdProcess adProcess, Ad curAd,
            ObjEmptySafety<?> agentObjEmptySafety) {
        String flag = adProcess.getFlag();
        String obvavoAdObj = curAd.getClass().getSimpleName() + "[@" + Integer.toHexString(curAd.hashCode()) + "]";
        // Logs under the stage's flag as tag, with the ad object, the agent object's string and
        // the placement id.
        LogTool.d(flag, "obvavoAdObj = " + obvavoAdObj + "\t" + "xiaomiObj = " + agentObjEmptySafety.toString() + "\t" + "platformId = " + curAd.getPlacementId());
    }


}
