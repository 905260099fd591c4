/*
 * Robolectric tests of the fullscreen player, each started from home by pressing D-pad keys
 * through AppHost.Screens and waiting on the media controller or on view text. playStation moves
 * down two rows and right a given number of cards, presses enter, and waits for the controller to
 * have metadata. openOnDemand clicks the mini player and waits until the top screen is the
 * FullscreenPlayerActivity. After each test, MediaHost.uninstall stops the app's media service and
 * clears preferences, recents and the backend, so no test sees another's saved items or playback.
 */
package com.jalsalin.tv.fullscreenplayer

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.View
import android.widget.TextView
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.ContentDetailsActivity
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.media.MediaHost
import com.jalsalin.tv.repositories.LoginRepository
import com.jalsalin.tv.repositories.MyLibraryRepository
import com.jalsalin.tv.utils.IHeartPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FullscreenPlayerTest {

    /** Each test starts as a fresh install on a fresh stand-in. */
    @After
    fun uninstall() = MediaHost.uninstall()

    /**
     * Reads from whatever screen is currently on top, so the player's views are only found once
     * top is the player.
     */
    private fun AppHost.Screens.text(id: Int) = top.findViewById<TextView>(id).text.toString()

    /** Plays the card [rights] to the right on home's first row: 1 is Harbor 98.1, 4 Granite Rock 101.5. */
    private fun playStation(screens: AppHost.Screens = AppHost.Screens(AppHost.launch()), rights: Int = 1): AppHost.Screens {
        // Waits for a known station title first, so the key presses below reach loaded rows.
        AppHost.waitFor("the home rows") { AppHost.screenTexts(screens.top).contains("Harbor 98.1") }
        // The spread IntArray repeats the right key rights times. With rights = 1 this sends down,
        // down, right, enter.
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, *IntArray(rights) { KEYCODE_DPAD_RIGHT }, KEYCODE_ENTER)
        // Metadata on the activity's controller is taken as the sign that the chosen station
        // started.
        AppHost.waitFor("the station playing") { MediaControllerCompat.getMediaController(screens.top)?.metadata != null }
        return screens
    }

    private fun AppHost.Screens.openOnDemand() {
        top.findViewById<View>(R.id.miniplayerContainer).performClick()
        // update runs inside the wait so that top can follow the newly started activity.
        AppHost.waitFor("the fullscreen player") { update(); top is FullscreenPlayerActivity }
    }

    private fun AppHost.Screens.tiles(): Set<String> {
        // Waits for a first tile name, then reads the name view inside each of the four tiles.
        // Collecting into a set ignores their order and merges any repeated names.
        AppHost.waitFor("the tiles") { text(R.id.recommendedTrackNameText).isNotEmpty() }
        return listOf(R.id.recommendedTileOne, R.id.recommendedTileTwo, R.id.recommendedTileThree, R.id.recommendedTileFour)
            .map { top.findViewById<View>(it).findViewById<TextView>(R.id.recommendedTrackNameText).text.toString() }.toSet()
    }

    @Test
    fun theFullscreenPlayerOpensWithThePlayingStationAfterTheIdleTimeThatAnyKeyRestarts() {
        val screens = playStation()
        // Two 20000 ms waits surround an up key. If the key did not restart the idle time, the
        // player would already have opened during the second wait, so main must still be on top.
        AppHost.settle(20000)
        screens.keys(KEYCODE_DPAD_UP)
        AppHost.settle(20000)
        assertTrue(screens.top is MainActivity)
        // The player must then open within a further 15000 ms.
        AppHost.waitFor("the fullscreen player", 15000) { screens.update(); screens.top is FullscreenPlayerActivity }
        assertEquals("Harbor 98.1", screens.text(R.id.trackTitleText))
        // A live station shows the live label and hides the progress bar while keeping its space:
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, screens.top.findViewById<View>(R.id.liveIndicatorLabel).visibility)
        assertEquals(View.INVISIBLE, screens.top.findViewById<View>(R.id.playerProgressBar).visibility)
    }

    @Test
    fun savingThePlayingStationIsKeptByTheAccountAndShownUntilUnsaved() {
        // This device linked to an account on the website, as on an earlier run.
        var code: String? = null
        // Asks the app for a sign-in code, activates it on the backend, and marks the user not
        // anonymous, so the app starts already linked to that account.
        LoginRepository().getCode().subscribe({ code = it.code }, { throw it })
        AppHost.waitFor("a sign-in code") { code != null }
        AppHost.backend.activate(code!!, "saver@example.com")
        IHeartPrefs().isUserAnon = false
        val screens = playStation()
        screens.openOnDemand()
        val save = screens.top.findViewById<View>(R.id.btnSave)
        // Compares the save button's background by the drawable resource it was created from, as
        // recorded by Robolectric's shadow.
        fun icon() = shadowOf(save.background).createdFromResId
        // Reads the account's library through the repository and takes the titles of its first
        // row's items.
        fun stations() = MyLibraryRepository().getLibrary().blockingGet()[0].items.map { it.title }
        assertEquals(R.drawable.ic_action_unfavorite_selector, icon())

        // Each click toggles. The first turns the icon to favorite and adds the station to the
        // library; the second turns it back and leaves the list empty.
        save.performClick()
        AppHost.waitFor("the saved icon") { icon() == R.drawable.ic_action_favorite_selector }
        assertEquals(listOf("Harbor 98.1"), stations())
        save.performClick()
        AppHost.waitFor("the unsaved icon") { icon() == R.drawable.ic_action_unfavorite_selector }
        assertEquals(emptyList<String>(), stations())
    }

    @Test
    fun theStationsRecommendationsComeFromTheStandInAndAChosenTilePlays() {
        val screens = playStation()
        screens.openOnDemand()
        // Harbor 98.1's site names four podcasts, each one a tile.
        assertEquals(setOf("Kitchen Table Science", "The Long Walk Home", "Backyard Astronomy", "Small Town Ledger"), screens.tiles())

        // Down raises the row under its title; back lowers it onto play/pause before it would close the player.
        screens.keys(KEYCODE_DPAD_DOWN)
        assertEquals("More from Harbor 98.1", screens.text(R.id.recommendedLabel))
        screens.keys(KEYCODE_BACK)
        assertTrue(screens.top.findViewById<View>(R.id.btnPlayPause).isFocused)
        assertEquals(View.GONE, screens.top.findViewById<View>(R.id.recommendedLabel).visibility)

        screens.keys(KEYCODE_DPAD_DOWN)
        // The focused tile's title is read before enter, so the wait can compare it with the
        // controller's metadata.
        val title = screens.text(R.id.recommendedTrackNameText)
        // The controller is taken from the player screen now, because top changes once the details
        // open.
        val controller = MediaControllerCompat.getMediaController(screens.top)
        screens.keys(KEYCODE_ENTER)
        AppHost.waitFor("the tile's podcast playing") {
            controller.metadata?.description?.title == title && controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        }
        // Its details open over the player.
        AppHost.waitFor("the podcast's details") { screens.update(); screens.top is ContentDetailsActivity && AppHost.screenTexts(screens.top).size > 2 }
        // The details screen's first text must be the chosen tile's title.
        assertEquals(title, AppHost.screenTexts(screens.top).first())
    }

    @Test
    fun aStationWithOnePodcastFillsTheRowWithOtherStations() {
        // rights = 4 picks Granite Rock 101.5, whose site has a single podcast.
        val screens = playStation(rights = 4)
        screens.openOnDemand()
        val tiles = screens.tiles()
        // Four distinct names mean that three tiles were filled by other stations alongside the
        // one podcast.
        assertEquals(4, tiles.size)
        assertTrue("Garage Band Diaries" in tiles)
        // The other stations of the recommended genres, never the one playing.
        val others = setOf("Harbor 98.1", "Prairie Country 94.3", "Blue Note Lounge 88.7", "Night Owl 1230", "Sunrise Hits 104.9")
        // Removing the podcast leaves three names, all of which must come from the listed
        // stations; the playing station is not in that list.
        assertTrue(others.containsAll(tiles - "Garage Band Diaries"))
    }

    @Test
    fun anAnonymousListenersSaveOnlyAsksToLogIn() {
        val screens = playStation()
        screens.openOnDemand()
        // No account was linked in this test, so save only shows the login toast.
        screens.top.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(screens.top.getString(R.string.login_to_save_library),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toastTxt).text)
        // The save button stays not activated, so nothing was saved.
        assertFalse(screens.top.findViewById<View>(R.id.btnSave).isActivated)
    }
}
