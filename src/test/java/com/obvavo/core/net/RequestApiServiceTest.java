/*
 * Checks the game switches RequestApiService obtains for the demo app, and the values a V2
 * subclass answers locally. The switches helper fires each obtain call and records callback
 * values, marking those not delivered on the main thread. It then idles the main looper and sleeps
 * until enough slots are filled, and prints the six slots as one string. Server answers, defaults
 * for an unknown channel or an unreadable data file, and the local answers driven by the blockADB
 * control are compared against those strings. tearDown clears the standin.data property so the
 * override does not reach later tests.
 */
package com.obvavo.core.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavo.ads.core.conf.AdControlDTO;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;

/** Game switches from the backend stand-in (stubs/backend-data.json: obvavo-demo-app/official). */
@RunWith(ConsentGrantedTestRunner.class)
public class RequestApiServiceTest {

    @After
    public void tearDown() {
        System.clearProperty("standin.data");
    }

    @Test
    public void switchesComeFromServerOnUiThreadElseDefaults() throws Exception {
        RequestApiService api = RequestApiService.getInstance();
        // The official channel gets server answers; an unknown channel falls back to defaults in
        // the first four slots (true, true, true, 2) while the collection slots still read 0 and
        // 1.
        assertEquals("[false, false, false, 5, 0, 1]", switches(api, "official"));
        assertEquals("[true, true, true, 2, 0, 1]", switches(api, "unknown-channel"));
        System.setProperty("standin.data", "stubs/no-such-file.json"); // the server fails
        // With the data file missing, the first four slots take the same defaults and the 1.0.0
        // collection switch turns from 0 to 1.
        assertEquals("[true, true, true, 2, 1, 1]", switches(api, "official"));
    }

    @Test
    public void v2AnswersLocallyWhenDeviceCheckFails() throws Exception {
        ObvavoAdConfSyncManager conf = ObvavoAdConfSyncManager.Companion.getS_INSTANCE();
        // Cancelling the sync manager's coroutine scope stops a background sync from replacing the
        // controls blockAdb sets.
        CoroutineScopeKt.cancel(conf, null); // its sync would rewrite the controls
        // The sticky USB state broadcast carries adb set to true, so a check of the USB state sees
        // ADB on and the blockADB control decides the result.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("adb", true));
        RequestApiService v2 = ObvavoAdConfSyncManager.Companion.getSApiService();
        blockAdb(conf, "0");
        // With blockADB 0 the V2 service answers true, true and 1; with 1 it answers false, false
        // and 0. Slots it does not fill stay null.
        assertEquals("[true, true, null, null, 1, null]", switches(v2, "official"));
        blockAdb(conf, "1");
        assertEquals("[false, false, null, null, 0, null]", switches(v2, "official"));
    }

    private static void blockAdb(ObvavoAdConfSyncManager conf, String value) {
        String json = "[{code:'blockNoSim',value:'1'},{code:'blockEmulator',value:'1'},{code:'blockVPN',value:'1'},"
                + "{code:'blockADB',value:'" + value + "'},{code:'blockDevelopment',value:'1'},{code:'blockRoot',value:'1'}]";
        // Single quotes keep the JSON literal readable; they become double quotes before Gson
        // parses the list of AdControlDTO.
        conf.updateCacheAdControls(new Gson().fromJson(json.replace('\'', '"'), new TypeToken<List<AdControlDTO>>() { }.getType()));
    }

    /**
     * Anti-addiction, login, store review, inter ad standard (each marked "off-ui" if not answered on
     * the UI thread), then the collection game switch for com.obvavo.core 1.0.0 and 2.0.0; a V2
     * service answers only those it overrides (the others stay null).
     */
    private static String switches(RequestApiService api, String channel) throws InterruptedException {
        Object[] got = new Object[6];
        // Any subclass counts as a V2 service, which fills only three slots, so the wait stops at
        // 3 non-null entries instead of 6.
        boolean v2 = !api.getClass().equals(RequestApiService.class);
        api.obtainAntiAddictedSwitch("obvavo-demo-app", channel, v -> got[0] = onUi(v));
        api.obtainLoginSwitch("obvavo-demo-app", channel, v -> got[1] = onUi(v));
        api.obtainCollectionGameSwitch("com.obvavo.core", "1.0.0", v -> got[4] = v);
        if (!v2) {
            api.obtainStoreReviewSwitch("obvavo-demo-app", channel, v -> got[2] = onUi(v));
            api.obtainInterAdReportStandard("obvavo-demo-app", channel, v -> got[3] = onUi(v));
            api.obtainCollectionGameSwitch("com.obvavo.core", "2.0.0", v -> got[5] = v);
        }
        // Idling the main looper lets posted callbacks run; after about 30 seconds the loop gives
        // up and returns whatever was filled.
        for (int i = 0; i < 1500 && Arrays.stream(got).filter(v -> v != null).count() < (v2 ? 3 : 6); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return Arrays.toString(got);
    }

    private static Object onUi(Object value) {
        // A value delivered off the main looper is replaced by the marker, so a thread mix-up
        // shows in the compared string.
        return Looper.myLooper() == Looper.getMainLooper() ? value : "off-ui";
    }
}
