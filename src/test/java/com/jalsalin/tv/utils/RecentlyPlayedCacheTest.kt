/*
 * Saves stations 1 to 5, then station 3 again, into RecentlyPlayedCache and expects the ids 3, 5,
 * 4, 2. The repeated 3 moves to the front without a duplicate, and only four entries remain, so 1
 * is dropped.
 */
package com.jalsalin.tv.utils

import com.jalsalin.tv.models.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentlyPlayedCacheTest {

    @Test
    fun keepsTheLastFourItemsMostRecentFirst() {
        RecentlyPlayedCache.clear()
        (1..5).forEach { RecentlyPlayedCache.save(MediaItem("Station $it", "", "$it", "LIVE")) }
        RecentlyPlayedCache.save(MediaItem("Station 3", "", "3", "LIVE"))

        assertEquals(listOf("3", "5", "4", "2"), RecentlyPlayedCache.get().map { it.item.id })
    }
}
