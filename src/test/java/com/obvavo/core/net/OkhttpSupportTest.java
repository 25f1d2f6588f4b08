/*
 * Sends GET, JSON-body and form requests through the OkhttpSupport singleton and checks parsed
 * replies and failure reports. The send helper turns the NetCall callbacks into one
 * AtomicReference: onSuccess stores the Result, onFailed stores "failed: " plus the reason, and
 * the test thread polls until one arrives. A returned Result's tag must equal the request kind,
 * which ties the reply to that request. An unknown route fails with the JSON-format reason, while
 * an unreachable address fails with a different reason.
 */
package com.obvavo.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obvavo.ads.core.conf.ObvavoAdNetworkConf;
import com.obvavo.core.net.dto.CollectionGameSwitchResult;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** GET, JSON and form requests to the backend stand-in (stubs/server, stubs/backend-data.json). */
@RunWith(ConsentGrantedTestRunner.class)
public class OkhttpSupportTest {
    private static final String GAME = "https://gway.game-host.example";

    @Test
    public void repliesAreParsedAndTaggedFailuresReported() throws Exception {
        RequestApiService.AddictedSwitchResult status = send("GET", GAME + "/motion/ad_game/auth_status/obvavo-demo-app/official",
                RequestApiService.AddictedSwitchResult.class);
        assertEquals(5, status.getData().chaNum);
        ObvavoAdNetworkConf conf = send("JSON", "https://gway.adconf.example/motion/ad_game/get_ad_space_config", ObvavoAdNetworkConf.class);
        assertEquals(0, conf.getCode()); // the server needs pacName, version and isNewVersion in the JSON body
        assertTrue(conf.getData().getAdChannelGame().size() > 0);
        CollectionGameSwitchResult games = send("FORM", GAME + "/game/subset_config/requirement", CollectionGameSwitchResult.class);
        assertEquals(2, games.getData().size()); // the entries of the form's pacName
        // Each request kind meets two failures: a route the server does not know, whose reply body
        // is not JSON, and port 1 on the local host, which yields a reason other than the
        // JSON-format one.
        for (String how : new String[] {"GET", "JSON", "FORM"}) {
            assertEquals("failed: format network json failed", send(how, GAME + "/no-such-route", Result.class)); // 404 text
            Object refused = send(how, "https://127.0.0.1:1/", Result.class);
            assertTrue(String.valueOf(refused).startsWith("failed: "));
            assertNotEquals("failed: format network json failed", refused);
        }
    }

    /** The reply (its tag checked) or "failed: " and the reason. */
    @SuppressWarnings("unchecked")
    private static <T> T send(String how, String url, Class<? extends Result> type) throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<>();
        OkhttpSupport.NetCall<Result> call = new OkhttpSupport.NetCall<Result>() {
            @Override
            public void onSuccess(Result result) {
                got.set(result);
            }

            @Override
            public void onFailed(String info) {
                got.set("failed: " + info);
            }
        };
        // The same three parameters go to both POST forms; the GET call takes none.
        Map<String, String> params = Map.of("pacName", "com.obvavo.core", "version", "1.0.0", "isNewVersion", "1");
        OkhttpSupport net = OkhttpSupport.getInstance();
        if (how.equals("GET")) {
            // The unchecked cast lets one helper serve every Result subclass; the how string is
            // also the tag the reply must carry.
            net.sendRequest(url, how, (Class<Result>) type, call);
        } else if (how.equals("JSON")) {
            net.sendPostRequest(url, params, how, (Class<Result>) type, call);
        } else {
            net.sendFormRequest(url, params, how, (Class<Result>) type, call);
        }
        // Polls for up to 1500 × 20 ms, about 30 seconds; if nothing arrives the helper returns
        // null and the caller's assertions fail.
        for (int i = 0; i < 1500 && got.get() == null; i++) {
            Thread.sleep(20);
        }
        if (got.get() instanceof Result) {
            // Only successful replies carry a tag, so failure strings skip this check.
            assertEquals(how, ((Result) got.get()).getTag());
        }
        return (T) got.get();
    }
}
