package com.jalsalin.tv.media

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.View
import android.widget.TextView
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.customui.IHeartButton
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.RecentlyPlayedCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    /** Each test starts as a fresh install on a fresh stand-in: the app stopped, its preferences and recents gone. */
    @After
    fun uninstall() {
        MediaHost.stopApp()
        IHeartPrefs().clearAll()
        RecentlyPlayedCache.clear()
        AppHost.backend.reset()
    }

    private fun home(screens: AppHost.Screens = AppHost.Screens(AppHost.launch())): AppHost.Screens {
        AppHost.waitFor("the home rows") { AppHost.screenTexts(screens.top).contains("Kitchen Table Science") }
        return screens
    }

    private fun AppHost.Screens.keys(vararg codes: Int) = codes.forEach { AppHost.press(top, it); update() }

    private fun MainActivity.playing(title: String): Boolean {
        val controller = MediaControllerCompat.getMediaController(this) ?: return false
        return controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING &&
            findViewById<TextView>(R.id.trackNameText).text == title
    }

    private fun reports(kind: String, status: String? = null) =
        AppHost.backend.reports().filter { it["kind"] == kind && (status == null || (it["body"] as Map<*, *>)["status"] == status) }

    @Test
    fun aLiveStationChosenOnHomePlaysWithItsNameOnTheMiniPlayerAndItsListenReported() {
        val screens = home()
        val main = screens.top as MainActivity

        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)

        AppHost.waitFor("the station playing") { main.playing("Harbor 98.1") }
        AppHost.waitFor("the listen") { reports("registerListen").size == 1 }
        AppHost.waitFor("the stream to advance") { IHeartPrefs().lastPlayedPosition > 1000 }
    }

    @Test
    fun aPodcastEpisodeResumesWhereItWasPausedWhenTheAppStartsAgain() {
        val screens = home()
        val main = screens.top as MainActivity
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        AppHost.waitFor("the episode playing") { main.playing("Static on the Sofa") }
        AppHost.waitFor("three seconds played") { IHeartPrefs().lastPlayedPosition > 3000 }

        // Its details opened on the episode playing: choosing it pauses it.
        AppHost.waitFor("the podcast's details") { screens.update(); AppHost.screenTexts(screens.top).contains("Ice in a Hurry") }
        screens.keys(KEYCODE_ENTER)
        val controller = MediaControllerCompat.getMediaController(main)
        AppHost.waitFor("the pause") { controller.playbackState.state == PlaybackStateCompat.STATE_PAUSED }
        val paused = controller.playbackState.position
        MediaHost.stopApp()

        val again = AppHost.launch().get()
        AppHost.waitFor("the episode playing again") { again.playing("Static on the Sofa") }
        assertTrue(MediaControllerCompat.getMediaController(again).playbackState.position >= paused - 500)
    }

    @Test
    fun aPlaylistsSkipsStopAtTheStandInsLimitWithTheSkipMessage() {
        val screens = home()
        val main = screens.top as MainActivity
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        AppHost.waitFor("the playlist playing") { main.playing("High Five Summer") }
        screens.keys(KEYCODE_BACK)

        main.findViewById<View>(R.id.miniplayerContainer).performClick()
        AppHost.waitFor("the fullscreen player") { screens.update(); screens.top !is MainActivity }
        val player = MediaControllerCompat.getMediaController(screens.top)
        // From the save button right past previous and play/pause to next.
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT)
        for (skip in 1..6) {
            val title = player.metadata.getString("iheart.TRACK_TITLE")
            screens.keys(KEYCODE_ENTER)
            AppHost.waitFor("skip $skip") {
                reports("playback", "SKIP").size == skip && player.metadata.getString("iheart.TRACK_TITLE") != title
            }
        }
        AppHost.waitFor("the skip message") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.error_max_skips), dialog.findViewById<TextView>(R.id.ihrDialogMessage).text)
        dialog.findViewById<IHeartButton>(R.id.ihrDialogNegative).performClick()

        val title = player.metadata.getString("iheart.TRACK_TITLE")
        screens.keys(KEYCODE_ENTER)
        AppHost.settle(1000)
        assertEquals(title, player.metadata.getString("iheart.TRACK_TITLE"))
        assertEquals(6, reports("playback", "SKIP").size)
    }

    @Test
    fun theLastItemStartsWhenTheAppOpensUnlessAutoPlayIsOff() {
        val first = AppHost.launch()
        val screens = home(AppHost.Screens(first))
        val main = screens.top as MainActivity
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        AppHost.waitFor("the station playing") { main.playing("Harbor 98.1") }

        // Stopped in the fullscreen player (right from save to play/pause), then the app is left.
        main.findViewById<View>(R.id.miniplayerContainer).performClick()
        AppHost.waitFor("the fullscreen player") { screens.update(); screens.top !is MainActivity }
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        val controller = MediaControllerCompat.getMediaController(main)
        AppHost.waitFor("the stop") { controller.playbackState.state == PlaybackStateCompat.STATE_STOPPED }
        screens.keys(KEYCODE_BACK, KEYCODE_BACK)
        main.findViewById<View>(R.id.mainMessage).findViewById<IHeartButton>(R.id.negativeBtn).performClick()
        first.pause().stop().destroy()

        val opened = Robolectric.buildActivity(MainActivity::class.java, AppHost.launcherIntent()).setup().windowFocusChanged(true)
        AppHost.waitFor("the station playing again") { opened.get().playing("Harbor 98.1") }
        AppHost.settle(1000)
        assertEquals(2, reports("registerListen").size)

        IHeartPrefs().disableAutoPlay()
        opened.pause().stop().destroy()
        MediaHost.stopApp()
        val started = AppHost.launch().get()
        AppHost.waitFor("the recently played row") { AppHost.screenTexts(started).contains(started.getString(R.string.cat_recently_played)) }
        AppHost.settle(2000)
        assertFalse(started.playing("Harbor 98.1"))
    }
}
