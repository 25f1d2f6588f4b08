package com.obvavo.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.ClickStrategy;
import com.obvavo.core.component.GameCoreActivity;
import com.obvavo.core.tool.MapWrapper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Test kit: the params a game passes, a game activity, a listener that records its calls, idling. */
public final class AdKit {

    private AdKit() {
    }

    public static MapWrapper params(String id, AdType type, AdStyle style, int clickStrategy) {
        return MapWrapper.create().put("ad_placement_id", id).put("adType", type).put("adStyle", style)
                .put("adClickStrategyGroup", Collections.singletonList(new ClickStrategy(clickStrategy, 1)));
    }

    /**
     * The game's activity, past its logo page (hidden 4 s after start, in a 1 s fade). Frames come
     * at the clock's pace, so the ads' endless animations don't move the clock during idling.
     */
    public static Activity activity() {
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        idle(5000);
        return activity;
    }

    /** A listener recording "onXxx" per call, "onError:code" for errors. */
    public static <T> T listener(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "listener";
            }
            events.add(m.getName() + (args.length > 1 && args[1] instanceof AdError ? ":" + ((AdError) args[1]).getCode() : ""));
            return null;
        }));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advances the clock in frame steps: with a paused Choreographer each step delivers one frame. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 16) {
            idle(Math.min(16, millis - t));
        }
    }

    /**
     * Whether the image view, or the one the platform put in the media view, shows a drawable
     * within 10 s (Glide decodes on its own threads).
     */
    public static boolean showsImage(View view) throws InterruptedException {
        View image = view instanceof MediaView ? ((MediaView) view).getChildAt(0) : view;
        for (int i = 0; i < 1000 && image instanceof ImageView && ((ImageView) image).getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(16);
        }
        return image instanceof ImageView && ((ImageView) image).getDrawable() != null;
    }
}
