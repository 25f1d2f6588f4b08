package com.obvavo.ads.component;

import static org.junit.Assert.assertTrue;

import com.obvavo.ads.core.AdLoaderFactory;
import com.obvavo.testing.ConsentGrantedTestRunner;
import com.standin.ads.StandInAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The app start in a process of its own: the extra instrumented package gives this class a
 * sandbox of its own, so the ad config singleton and the cached loader are made by this start.
 */
@RunWith(ConsentGrantedTestRunner.class)
@Config(instrumentedPackages = "com.obvavo.ads.component")
public class ObvavoAdApplicationTest {

    @Test
    public void startInitsTheNamedLoaderWithTheAppAdIdOfThePlatformConf() {
        List<String> logs = ShadowLog.getLogsForTag("StandInAdLoader").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logs.toString(), logs.contains("init appAdId = obvavo-demo-app debug = true"));
        assertTrue(AdLoaderFactory.makeLoader(RuntimeEnvironment.getApplication()) instanceof StandInAdLoader);
    }
}
