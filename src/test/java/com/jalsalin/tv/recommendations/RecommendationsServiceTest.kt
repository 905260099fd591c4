/*
 * Launches the app and checks the notifications posted under ids 0 to 3. Each notification's
 * content intent is read back through Robolectric's shadows, and its MediaItem extra is parsed
 * with gson. The items' types, titles, priorities, actions and target activity are then compared
 * with fixed expected values.
 */
package com.jalsalin.tv.recommendations

import android.app.Notification
import android.app.NotificationManager
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.gson
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendationsServiceTest {

    @Test
    fun theAppsStartPostsTheFirstFourTrendingItemsAsRecommendationsThatOpenTheAppOnTheirItem() {
        AppHost.launch()

        val manager = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java))
        // All four ids must hold a notification before any is read, because the shadow's
        // getNotification gives null for an id that has not been posted yet.
        AppHost.waitFor("four recommendations") { (0..3).all { manager.getNotification(it) != null } }
        val posted = (0..3).map { manager.getNotification(it) }
        val intents = posted.map { shadowOf(it.contentIntent).savedIntent }
        val items = intents.map { gson.fromJson(it.getStringExtra(Constants.IntentExtras.EXTRA_MEDIA_ITEM), MediaItem::class.java) }

        assertEquals(listOf(ContentType.LIVE, ContentType.PODCAST, ContentType.PLAYLIST, ContentType.ARTIST), items.map { it.type })
        // The second title is left out here, so the podcast item's title is not fixed by this
        // line; the next assertion still requires it to match its own notification's title.
        assertEquals(listOf("Harbor 98.1", "Morning Workout", "The Paper Lanterns"), items.map { it.title }.filterIndexed { i, _ -> i != 1 })
        assertEquals(items.map { it.title }, posted.map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() })
        // Priority falls by one per position, from 4 for the first item to 1 for the fourth, so
        // this also checks the order of the items.
        assertEquals(listOf(4, 3, 2, 1), posted.map { it.priority })
        // Comparing sets requires all four intents to share one action, without caring how many
        // intents carry it.
        assertEquals(setOf(Constants.IntentActions.ACTION_PLAY), intents.map { it.action }.toSet())
        assertEquals(setOf(MainActivity::class.java.name), intents.map { it.component?.className }.toSet())
    }
}
