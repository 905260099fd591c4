/*
 * Exercises ContentDetailsActivity, opened from the home screen with remote keys. The tests cover
 * a podcast's episodes, a playlist's tracks, play/pause before the episodes load, the upgrade
 * dialog for unpaid accounts, and skipping and wrap-around on a premium account. Each test drives
 * an AppHost.Screens and refreshes its top with update() after navigation. The helpers read the
 * title that the media controller reports as playing, the track row that shows the pause icon, and
 * the backend's playback reports by status. MediaHost.uninstall runs after every test.
 */
package com.jalsalin.tv.fragments

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
import android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.ContentDetailsActivity
import com.jalsalin.tv.media.MediaHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentDetailsTest {

    /** Each test starts as a fresh install on a fresh stand-in. */
    @After
    fun uninstall() = MediaHost.uninstall()

    /**
     * Waits for a podcast title in the home rows, so keys are pressed only once the rows exist.
     */
    private fun home(): AppHost.Screens {
        val screens = AppHost.Screens(AppHost.launch())
        AppHost.waitFor("the home rows") { AppHost.screenTexts(screens.top).contains("Kitchen Table Science") }
        return screens
    }

    /** Chooses the first card of the row [downs] below the carousel and waits for its details showing [shown]. */
    private fun AppHost.Screens.open(downs: Int, shown: String): AppHost.Screens {
        // Each DOWN moves one row and ENTER picks that row's first card; the wait calls update()
        // so that top becomes the details activity.
        repeat(downs) { keys(KEYCODE_DPAD_DOWN) }
        keys(KEYCODE_ENTER)
        AppHost.waitFor("the details") { update(); top is ContentDetailsActivity && AppHost.screenTexts(top).contains(shown) }
        return this
    }

    /**
     * Null unless the controller of the top activity reports STATE_PLAYING, so a paused or loading
     * track never matches; otherwise the track title from its metadata.
     */
    private fun AppHost.Screens.playing(): String? {
        val controller = MediaControllerCompat.getMediaController(top) ?: return null
        if (controller.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) return null
        return controller.metadata?.getString("iheart.TRACK_TITLE")
    }

    /**
     * Playback reports with the given status, such as START, SKIP or STATIONCHANGE; each body is
     * read as a map.
     */
    private fun reports(status: String) =
        AppHost.backend.reports().filter { it["kind"] == "playback" && (it["body"] as Map<*, *>)["status"] == status }

    private fun AppHost.Screens.texts() = AppHost.screenTexts(top)

    /** The title of the track row showing the pause icon that marks the playing track. */
    private fun AppHost.Screens.markedPlaying(): String? {
        // Walks the view tree depth-first, collecting every detailsPlayIcon.
        fun icons(view: View): List<View> = if (view.id == R.id.detailsPlayIcon) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { icons(group.getChildAt(it)) } }.orEmpty()
        // The icon whose drawable came from pause_button marks the playing row; its ancestors are
        // then climbed until one holds a contentTitle.
        var row = icons(top.window.decorView)
            .firstOrNull { shadowOf((it as ImageView).drawable).createdFromResId == R.drawable.pause_button } ?: return null
        while (row.findViewById<View>(R.id.contentTitle) == null) row = row.parent as View
        return row.findViewById<TextView>(R.id.contentTitle).text.toString()
    }

    @Test
    fun aPodcastsEpisodesAreListedAndTheOneChosenPlaysWithTheStationChangeReported() {
        // Two rows below the carousel are podcasts; opening one plays the newest episode.
        val screens = home().open(2, "Why Bread Rises")
        AppHost.waitFor("the newest episode playing") { screens.playing() == "Static on the Sofa" }
        assertTrue(screens.texts().containsAll(listOf("Kitchen Table Science", "Balloons, socks and sparks.", "Ice in a Hurry")))

        // RIGHT moves to the next episode, whose description then shows; choosing it plays that
        // episode and reports one station change.
        screens.keys(KEYCODE_DPAD_RIGHT)
        assertTrue(screens.texts().contains("Does hot water freeze first?"))
        screens.keys(KEYCODE_ENTER)
        AppHost.waitFor("the episode chosen") { screens.playing() == "Ice in a Hurry" }
        AppHost.waitFor("the station change") { reports("STATIONCHANGE").size == 1 }
    }

    @Test
    fun playPauseBeforeAPodcastsEpisodesHaveLoadedLeavesTheScreenWorking() {
        val screens = home()
        // ENTER and PLAY_PAUSE follow without waiting for the episodes, so play/pause reaches the
        // screen before its list has loaded.
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        AppHost.waitFor("the details") { screens.update(); screens.top is ContentDetailsActivity }
        screens.keys(KEYCODE_MEDIA_PLAY_PAUSE)
        AppHost.waitFor("the newest episode playing") { screens.playing() == "Static on the Sofa" }
    }

    @Test
    fun aPlaylistsTracksAreListedWithTheirCountAndDuration() {
        val screens = home().open(3, "Get Moving")
        // Five tracks of 30 seconds make 150 seconds, shown as 0 hr 2min: the leftover 30 seconds
        // are dropped.
        AppHost.waitFor("the tracks") { screens.texts().contains("Neon Rain") }
        // Five tracks of 30 seconds.
        assertTrue(screens.texts().containsAll(listOf("5 songs |  0 hr  2min", "High Five Summer", "Juniper Five", "Five by Five", "Loud Apples", "Orchard Static")))
        assertEquals("High Five Summer", screens.playing())
    }

    @Test
    fun aPlaylistAlreadyPlayingReopensWithItsTracksWithoutStartingAgain() {
        val screens = home().open(3, "Get Moving")
        AppHost.waitFor("the tracks") { screens.texts().contains("Neon Rain") }
        // BACK returns home with focus still on that card, so open(0) reopens the same playlist.
        screens.keys(KEYCODE_BACK)
        screens.open(0, "Neon Rain")
        assertTrue(screens.texts().contains("5 songs |  0 hr  2min"))
        AppHost.settle(1000)
        // After a second there is still only one START report, so reopening did not start playback
        // again.
        assertEquals(1, reports("START").size)
    }

    @Test
    fun anUnpaidAccountIsOfferedTheUpgradeOnATrackAndKeepsPlaying() {
        val screens = home().open(3, "Get Moving")
        AppHost.waitFor("the tracks") { screens.texts().contains("Neon Rain") }
        // RIGHT then ENTER picks the second track, which this unpaid account may not play.
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)

        val dialog = AppHost.dialog(screens.top)!!
        assertEquals(screens.top.getString(R.string.locked_song_dialog_message), dialog.findViewById<TextView>(R.id.ihrDialogMessage).text)
        assertEquals(R.id.ihrDialogPositive, dialog.currentFocus?.id)
        screens.keys(KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.ihrDialogNegative, dialog.currentFocus?.id)
        // Choosing the negative button closes the dialog; the first track keeps playing and no
        // skip is reported.
        screens.keys(KEYCODE_ENTER)
        assertFalse(dialog.isShowing)
        assertEquals("High Five Summer", screens.playing())
        assertEquals(0, reports("SKIP").size)
    }

    /** Makes the account premium, restarts the app and opens the Get Moving playlist. */
    private fun premiumPlaylist(): AppHost.Screens {
        // The first start comes before the subscription change, and stopApp makes the second start
        // read the account afresh.
        home()
        AppHost.backend.setSubscription(PROFILE_ID, "PREMIUM")
        MediaHost.stopApp()
        return home().open(3, "Get Moving")
    }

    @Test
    fun anAccountMadePremiumPlaysTheTrackChosenWithTheSkipReported() {
        val screens = premiumPlaylist()
        AppHost.waitFor("the tracks") { screens.texts().contains("Neon Rain") }

        // Two RIGHTs reach the third track; a premium account plays it and one SKIP is reported.
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        AppHost.waitFor("the track chosen") { screens.playing() == "Loud Apples" }
        AppHost.waitFor("the skip") { reports("SKIP").size == 1 }
    }

    @Test
    fun fastForwardOnAPremiumAccountsLastTrackPlaysTheFirst() {
        val screens = premiumPlaylist()
        // Waits until the controller and the row icon both show a track, then keeps its title.
        AppHost.waitFor("the first track marked") { screens.playing() != null && screens.markedPlaying() != null }
        val first = screens.playing()

        // Four RIGHTs reach the fifth and last track, whose title is read from the focused row.
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT)
        val last = screens.top.window.decorView.findFocus().findViewById<TextView>(R.id.contentTitle).text.toString()
        screens.keys(KEYCODE_ENTER)
        AppHost.waitFor("the last track marked") { screens.markedPlaying() == last }
        // Fast forward on the last track wraps to the first; the two-second settle checks that it
        // stays there.
        screens.keys(KEYCODE_MEDIA_FAST_FORWARD)
        AppHost.waitFor("the first track") { screens.playing() == first }
        AppHost.settle(2000)
        assertEquals(first, screens.playing())
    }
}
