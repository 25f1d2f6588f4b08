/*
 * Reruns the application's onCreate with the app's meta-data edited in place, then inspects the
 * static loader reference in AdLoaderFactory, read through reflection. It also counts log lines
 * under the UserCenterManager and StandInAdLoader tags. setUp saves the named loader and sets a
 * user center class that cannot be found; restore undoes both and clears the reference.
 */
package com.obvavo.ads.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.obvavo.ads.AdKit;
import com.obvavo.ads.AdStyle;
import com.obvavo.ads.AdType;
import com.obvavo.ads.BannerAd;
import com.obvavo.ads.core.AdLoaderFactory;
import com.obvavo.ads.fail.FailAdLoader;
import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The ad set-up of ObvavoAdApplication, run again in other conditions (the app's meta-data changed). */
@RunWith(ConsentGrantedTestRunner.class)
public class AdLoaderSetupTest {

    private static final String LOADER_KEY = "ly_ad_loader_class_name";
    private static final String USER_CENTER_KEY = "ly_user_center_class_name";

    private final Application app = RuntimeEnvironment.getApplication();
    private Bundle metaData;
    private String namedLoader;
    private AtomicReference<?> loaderRef;

    @Before
    public void setUp() throws Exception {
        // This is the live meta-data Bundle of the package info, so a later app.onCreate reads the
        // edited values.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        namedLoader = metaData.getString(LOADER_KEY);
        // a user center that can't be made logs its failure: a trace that UserCenterManager.init ran
        metaData.putString(USER_CENTER_KEY, "com.standin.user.Missing");
        // The static field is read reflectively so tests can clear it before each onCreate and
        // afterwards.
        Field field = AdLoaderFactory.class.getDeclaredField("mAdLoaderRef");
        field.setAccessible(true);
        loaderRef = (AtomicReference<?>) field.get(null);
    }

    @After
    public void restore() {
        metaData.putString(LOADER_KEY, namedLoader);
        metaData.remove(USER_CENTER_KEY);
        loaderRef.set(null);
    }

    /**
     * Clearing the reference and the logs first lets each assertion count only this run's results.
     */
    private void restart() {
        loaderRef.set(null);
        ShadowLog.clear();
        app.onCreate();
    }

    @Test
    public void aMissingOrWrongLoaderClassGivesFailAdsThatReportNotSupport() {
        // A null name, a name with no class behind it, and a class that exists but is not a loader
        // all leave a FailAdLoader. In each case one UserCenterManager log is expected, and a
        // banner load reports onError:500002 with no idling after loadAd.
        for (String className : new String[]{null, "com.standin.ads.Missing", "java.lang.String"}) {
            metaData.putString(LOADER_KEY, className);
            restart();
            assertTrue(className, loaderRef.get() instanceof FailAdLoader);
            assertEquals(1, ShadowLog.getLogsForTag("UserCenterManager").size());
            List<String> events = new ArrayList<>();
            BannerAd banner = new BannerAd(AdKit.activity(), AdKit.params("banner_v1", AdType.NATIVE_BANNER_AD, AdStyle.V1, 1));
            banner.buildLoadAdConf().setAdListener(AdKit.listener(BannerAdListener.class, events)).build();
            banner.loadAd();
            assertEquals("[onError:500002]", events.toString());
        }
    }

    @Test
    public void anotherProcessSetsUpNoLoaderAndNoUserCenter() {
        // The process list makes the current pid's process name the package name plus ":other".
        // onCreate must then leave the reference null and log nothing under either tag.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":other", Process.myPid(), null)));
        restart();
        assertNull(loaderRef.get());
        assertTrue(ShadowLog.getLogsForTag("UserCenterManager").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("StandInAdLoader").isEmpty());
    }
}
