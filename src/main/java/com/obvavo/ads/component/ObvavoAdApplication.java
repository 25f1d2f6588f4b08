/*
 * Application startup that, only in the main process, reads the platform appAdId with an empty
 * default, initializes the shared ad loader with it and the debug flag, and then initializes the
 * user center.
 */
package com.obvavo.ads.component;

import com.obvavo.ads.core.AdLoaderFactory;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.AppTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.user.UserCenterManager;

public class ObvavoAdApplication extends AndroidApplication {

    @Override
    protected void safetyOnCreate() {
        super.safetyOnCreate();
        // Other processes skip both ad loader and user-center setup.
        if (AppTool.isMainProcess(this)) {
            String appAdId = ObvavoAdConfSyncManager.Companion.getS_INSTANCE().readPlatformConfWithKey("appAdId", "");
            MapWrapper mapWrapper = MapWrapper.create().put("appAdId", appAdId).put("ad_placement_debug_flag", isDebug());
            AdLoaderFactory.makeLoader(this).init(this, mapWrapper);
            UserCenterManager.init(this);
        }
    }
}
