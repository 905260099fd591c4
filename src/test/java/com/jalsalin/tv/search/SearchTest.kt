/*
 * Drives search through MainActivity's on-screen keyboard with D-pad key presses, then checks the
 * texts on screen for a typed query, chosen results, recent searches and an empty result. Two more
 * tests call RecentSearches and SearchHelper directly, without the UI. openSearch clears
 * RecentSearches before launching, so each UI test starts with no recent entries. The key
 * sequences depend on the keyboard's layout, with rows of seven letters starting at A, and on
 * focus resting on A once openSearch returns.
 */
package com.jalsalin.tv.search

import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** Opens the search tab from home and moves down onto the keyboard's first key, A. */
    private fun openSearch(): MainActivity {
        RecentSearches.clear()
        val activity = AppHost.launch().get()
        // Keys are only pressed once the search tab's label is shown on screen.
        activity.waitForTexts(activity.getString(R.string.tab_search))
        keys(activity, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN)
        return activity
    }

    /**
     * Presses are sent one at a time, in argument order.
     */
    private fun keys(activity: MainActivity, vararg codes: Int) = codes.forEach { AppHost.press(activity, it) }

    /**
     * Waits until every given text is among the screen's texts at the same time; the joined texts
     * name the wait in its failure message.
     */
    private fun MainActivity.waitForTexts(vararg texts: String) =
        AppHost.waitFor(texts.joinToString()) { AppHost.screenTexts(this).containsAll(texts.toList()) }

    @Test
    fun typedQueryShowsTheCatalogsRowsAndChosenResultsAreShownAsRecentSearchesNewestFirst() {
        val activity = openSearch()
        assertTrue(AppHost.screenTexts(activity).contains(activity.getString(R.string.what_others_searched_for)))

        // From A, Down moves to H and Enter types H; Up returns to A and Enter adds A, which gives
        // the query HA.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_DPAD_UP, KEYCODE_ENTER)
        activity.waitForTexts("HA", activity.getString(R.string.our_best_match), "Harbor 98.1",
            activity.getString(R.string.artist_radio_header), "Lena Halloway Trio")

        // Right past the keyboard's first row onto the best match, a live station played as chosen.
        val listens = AppHost.backend.reports().count { it["kind"] == "registerListen" }
        // Starting on A, six presses reach G at the end of the first row, and the seventh leaves
        // the keyboard for the best match.
        keys(activity, *IntArray(7) { KEYCODE_DPAD_RIGHT }, KEYCODE_ENTER)
        AppHost.waitFor("the station's listen") { AppHost.backend.reports().count { it["kind"] == "registerListen" } > listens }
        // Down then Enter chooses the result below the best match, which the last assertion
        // expects to be Lena Halloway Trio, making it the newer recent entry.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        // Back to the keyboard, down to backspace, and one letter off the query.
        keys(activity, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN,
            KEYCODE_ENTER)
        // Backspace removes the A and leaves H; the recent section then lists the two chosen
        // items.
        activity.waitForTexts("H", activity.getString(R.string.recent))
        val texts = AppHost.screenTexts(activity)
        // indexOf gives -1 for a missing text. A missing Lena falls outside the range, and a
        // missing Harbor makes the range empty, so both must be shown, with Lena first.
        assertTrue(texts.indexOf("Lena Halloway Trio") in 0 until texts.indexOf("Harbor 98.1"))
    }

    @Test
    fun aQueryMatchingNothingShowsTheEmptyResult() {
        val activity = openSearch()
        // O, right twice to Q, then down to X.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER,
            KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        // The no-results text must be shown together with the typed query.
        activity.waitForTexts("QX", activity.getString(R.string.search_no_results))
    }

    @Test
    fun recentSearchesKeepOneEntryPerItemAndOnlyTheNewestTwenty() {
        // Saving 22 stations and then Station 5 again gives 22 distinct items, newest first: 5, 22
        // down to 6, 4, 3, 2, 1. Only 20 are kept, so Stations 2 and 1 drop out, and the repeated
        // 5 moves to the front instead of adding a second entry.
        RecentSearches.clear()
        for (i in 1..22) RecentSearches.save(MediaItem("Station $i", "", "$i", ContentType.LIVE.value))
        RecentSearches.save(MediaItem("Station 5", "", "5", ContentType.LIVE.value).apply { isActive = true })

        val titles = RecentSearches.get().map { it.title }
        assertEquals(listOf("Station 5", "Station 22", "Station 21"), titles.take(3))
        assertEquals(20, titles.size)
        assertEquals(1, titles.count { it == "Station 5" })
        assertFalse(titles.contains("Station 2"))
        // The isActive flag set on the saved copy is not carried into the stored entry.
        assertFalse(RecentSearches.get()[0].isActive)
    }

    @Test
    fun theBestMatchIsTheResultCarryingItsIdAndSongsAloneAreAResult() {
        val empty = SearchHelper.emptySearchResult()
        val podcast = Podcast(701, "Kitchen Table Science", "", "", "")
        val station = Station(701, "Harbor 98.1", "", "")
        val artist = Artist(301, "The Paper Lanterns", null, 0, 0.0)
        // The podcast and the station share id 701, so the best match has to pick by type as well
        // as by id.
        val results = empty.results.copy(podcasts = listOf(podcast), stations = listOf(station), artists = listOf(artist))

        // PODCAST with 701 picks the podcast, not the station. ARTIST with 301 returns an item
        // whose id is the string "301". An id of 999 matches nothing, and a result with no
        // BestMatch also gives null.
        assertEquals(ContentType.PODCAST, SearchHelper.bestMatch(empty.copy(results, BestMatch(701, "PODCAST")))?.type)
        assertEquals("301", SearchHelper.bestMatch(empty.copy(results, BestMatch(301, "ARTIST")))?.id)
        assertNull(SearchHelper.bestMatch(empty.copy(results, BestMatch(999, "LIVE"))))
        assertNull(SearchHelper.bestMatch(empty.copy(results)))

        assertTrue(empty.results.isEmpty())
        // A result holding nothing but one track already counts as non-empty.
        assertFalse(empty.results.copy(tracks = listOf(Track(501, "Paper Boats", "Lantern Light", "The Paper Lanterns", 301, null, 30))).isEmpty())
    }
}
