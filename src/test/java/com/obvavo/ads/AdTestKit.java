package com.obvavo.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvavo.core.component.GameCoreActivity;
import com.obvavo.core.tool.MapWrapper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/** Shared setup of the ad tests: a host activity, ad params and a listener that records calls. */
final class AdTestKit {
    private AdTestKit() {}

    /** Frames come only as the clock is advanced (idleFor), not all at once on idle. */
    static Activity activity() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(GameCoreActivity.class).setup().get();
    }

    static MapWrapper params(String placementId, AdType type, AdStyle style) {
        return MapWrapper.create().put("ad_placement_id", placementId).put("adType", type).put("adStyle", style);
    }

    /** A listener of the given type that adds each callback's name to events. */
    static <T> T recorder(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "recorder";
            events.add(m.getName());
            return null;
        }));
    }

    /** Advances the clock in frame steps: with a paused Choreographer each step delivers one frame. */
    static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }
}
