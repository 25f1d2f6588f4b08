/*
 * Tests HotStartStrategyControl, which decides what to show when its activity comes back from the
 * background. It reads hostStartAdType and hotStartIntersContinuousCount from the cached ad
 * controls. trip sends the activity to the background and back, then asks nextStrategy. A decision
 * is handed out once per trip, and a second read without a trip, or a control whose activity never
 * went to the background, gives nothing.
 */
package com.obvavo.ads.factory3

import android.app.Activity
import com.google.gson.Gson
import com.obvavo.ads.core.conf.AdControlDTO
import com.obvavo.ads.factory3.HotStartStrategyControl.Companion.TYPE_HOT_START_INTERS_AD
import com.obvavo.ads.factory3.HotStartStrategyControl.Companion.TYPE_HOT_START_NOTHING
import com.obvavo.ads.factory3.HotStartStrategyControl.Companion.TYPE_HOT_START_SPLASH_AD
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.tool.ActivityLifecycleTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(com.obvavo.testing.ConsentGrantedTestRunner::class)
class HotStartStrategyControlTest {

    /**
     * Takes code/value pairs flat: chunked(2) turns ("a","1","b","2") into two controls.
     */
    private fun controls(vararg kv: String) = ObvavoAdConfSyncManager.S_INSTANCE.updateCacheAdControls(Gson().fromJson(
        Gson().toJson(kv.toList().chunked(2).map { mapOf("code" to it[0], "value" to it[1]) }),
        Array<AdControlDTO>::class.java).toList())

    @Test
    fun decidesOnceAfterEachTripOfItsActivityToTheBackground() {
        // activities other tests left started must not hide the 1 -> 0 transition
        ActivityLifecycleTask::class.java.getDeclaredField("mRefCount").apply { isAccessible = true }
            .setInt(ActivityLifecycleTask.getInstance(), 0)
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        val control = HotStartStrategyControl(game.get())
        // This activity is built but never started, so its control has no trip of its own.
        val other = HotStartStrategyControl(Robolectric.buildActivity(Activity::class.java).get())
        fun trip(): Int {
            game.pause().stop()
            game.restart().resume()
            return control.nextStrategy()
        }
        // hostStartAdType 0 gives a splash ad after a trip. Reading before any trip, or reading
        // twice after one trip, gives nothing; "7" below also gives a splash.
        controls("hostStartAdType", "0")
        assertEquals(TYPE_HOT_START_NOTHING, control.nextStrategy())
        assertEquals(listOf(TYPE_HOT_START_SPLASH_AD, TYPE_HOT_START_NOTHING), listOf(trip(), control.nextStrategy()))
        assertEquals(TYPE_HOT_START_NOTHING, other.nextStrategy())
        controls("hostStartAdType", "7")
        assertEquals(TYPE_HOT_START_SPLASH_AD, trip())

        // Type 1 with a continuous count of 2 gives two interstitials in a row, then a trip with
        // nothing, then the count starts over.
        controls("hostStartAdType", "1", "hotStartIntersContinuousCount", "2")
        assertEquals(listOf(TYPE_HOT_START_INTERS_AD, TYPE_HOT_START_INTERS_AD, TYPE_HOT_START_NOTHING,
            TYPE_HOT_START_INTERS_AD), List(4) { trip() })

        // Once both controls are detached, a trip yields nothing.
        control.unAttach()
        other.unAttach()
        assertEquals(TYPE_HOT_START_NOTHING, trip())
    }
}
