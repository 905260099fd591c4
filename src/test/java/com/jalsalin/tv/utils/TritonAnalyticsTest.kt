/*
 * Counts triton reports whose body carries a guid, starts analytics for 42 and waits for exactly
 * one more such report. It then starts 43 and stops at once, expecting the count to stay the same
 * after settling.
 */
package com.jalsalin.tv.utils

import com.jalsalin.tv.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TritonAnalyticsTest {

    private fun pings() = AppHost.backend.reports().count { it["kind"] == "triton" && "guid" in it["body"] as Map<*, *> }

    @Test
    fun aStopBeforeTheNewListenerIsAnsweredLeavesNoPings() {
        val pings = pings()
        TritonAnalytics.start(42)
        AppHost.waitFor("the first station's ping") { pings() == pings + 1 }

        TritonAnalytics.start(43)
        TritonAnalytics.stopNow()
        AppHost.settle(3000)

        assertEquals(pings + 1, pings())
    }
}
