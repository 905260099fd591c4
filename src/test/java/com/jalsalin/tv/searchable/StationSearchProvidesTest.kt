/*
 * Queries StationSearchProvides through the content resolver the way Android's system search does.
 * The tests then check the rows returned for a query, and that a view intent built from a row
 * launches MainActivity and registers a listen. suggestions() runs the query on a separate thread,
 * waits for the cursor, and copies each row into a map keyed by column name, which both tests
 * read.
 */
package com.jalsalin.tv.searchable

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.gson
import com.jalsalin.tv.metadata.ContentType.ARTIST
import com.jalsalin.tv.metadata.ContentType.LIVE
import com.jalsalin.tv.metadata.ContentType.PLAYLIST
import com.jalsalin.tv.metadata.ContentType.PODCAST
import com.jalsalin.tv.models.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationSearchProvidesTest {

    /**
     * Asks for suggestions as the system search does (its selection, the query, a thread of its
     * own) and reads each row's columns by name.
     */
    private fun suggestions(query: String): List<Map<String, String>> {
        AppHost.backend
        val uri = Uri.parse("content://${StationSearchProvides.AUTHORITY}/${SearchManager.SUGGEST_URI_PATH_QUERY}?limit=50")
        var cursor: Cursor? = null
        Thread { cursor = AppHost.app.contentResolver.query(uri, null, " ?", arrayOf(query), null) }.start()
        AppHost.waitFor("the suggestions") { cursor != null }
        // use closes the cursor once the rows have been copied. Each row is read by moving to its
        // position and mapping every column name to that column's string value.
        return cursor!!.use { c ->
            List(c.count) { row -> c.moveToPosition(row); c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } }
        }
    }

    @Test
    fun theSuggestionsHoldARowForEachMatchingStationArtistSongPodcastAndPlaylist() {
        val rows = suggestions("the")

        // For the query "the", the rows are three stations, one artist, three songs, one podcast
        // and one playlist, in that order. The song rows show Lantern Light as their first line
        // and 501 to 503 as their data ids.
        assertEquals(listOf("Harbor 98.1", "Prairie Country 94.3", "Sunrise Hits 104.9", "The Paper Lanterns",
            "Lantern Light", "Lantern Light", "Lantern Light", "The Long Walk Home", "Back to the Nineties"),
            rows.map { it[SearchManager.SUGGEST_COLUMN_TEXT_1] })
        assertEquals(listOf("101", "103", "106", "301", "501", "502", "503", "702", "nineties"),
            rows.map { it[SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID] })
        val items = rows.map { gson.fromJson(it[SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA], MediaItem::class.java) }
        assertEquals(listOf(LIVE, LIVE, LIVE, ARTIST, ARTIST, ARTIST, ARTIST, PODCAST, PLAYLIST), items.map { it.type })
        // Song rows parse to ARTIST items carrying the artist's id and the song in songId. The
        // fifth row traces this: title Paper Boats, id 301, songId 501.
        assertEquals(listOf("Paper Boats", "301", "501"), items[4].let { listOf(it.title, it.id, it.songId) })
    }

    @Test
    fun theSuggestionsViewIntentOpensTheAppAndPlaysTheItem() {
        val row = suggestions("harbor").first()
        // Builds what system search sends when a suggestion is chosen: ACTION_VIEW with the row's
        // data id as data, the query, and the row's extra data under EXTRA_DATA_KEY.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(row[SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID]))
            .setComponent(ComponentName(AppHost.app, MainActivity::class.java))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(SearchManager.QUERY, "harbor")
            .putExtra(SearchManager.EXTRA_DATA_KEY, row[SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA])

        // The registerListen count is taken before launch, so the wait needs a listen caused by
        // this intent.
        val listens = AppHost.backend.reports().count { it["kind"] == "registerListen" }
        val activity = AppHost.launch(intent).get()

        AppHost.waitFor("the station's listen") { AppHost.backend.reports().count { it["kind"] == "registerListen" } > listens }
        // The activity is expected to have cleared its intent's action once it handled the view.
        assertNull(activity.intent.action)
    }
}
