/*
 * Robolectric tests of playback started from home with D-pad keys: live stations, podcast
 * episodes, playlists and artist radio. They cover resuming, the skip limit, auto play, audio
 * focus, and what the app reports to the backend. Tests observe the MainActivity's media
 * controller and mini player text through playing. They read the backend's recorded reports
 * through playback, which formats each playback report as its status then its payload, and through
 * listens, which counts listen registrations. home waits for a known podcast title so keys reach
 * loaded rows. MediaHost.uninstall runs after each test to stop the app and clear preferences,
 * recents and the backend.
 */
package com.jalsalin.tv.media

import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
import android.view.View
import android.widget.TextView
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.customui.IHeartButton
import com.jalsalin.tv.fullscreenplayer.FullscreenPlayerActivity
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.reporting.JalsaLinReporter
import com.jalsalin.tv.utils.IHeartPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    /** Each test starts as a fresh install on a fresh stand-in. */
    @After
    fun uninstall() = MediaHost.uninstall()

    /**
     * Accepts an existing Screens so a test can keep the launch controller it wraps, as
     * theLastItemStartsWhenTheAppOpensUnlessAutoPlayIsOff does with first.
     */
    private fun home(screens: AppHost.Screens = AppHost.Screens(AppHost.launch())): AppHost.Screens {
        AppHost.waitFor("the home rows") { AppHost.screenTexts(screens.top).contains("Kitchen Table Science") }
        return screens
    }

    /**
     * Both must hold: the controller reports playing and the mini player shows the title. Without
     * a controller the answer is false.
     */
    private fun MainActivity.playing(title: String): Boolean {
        val controller = MediaControllerCompat.getMediaController(this) ?: return false
        return controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING &&
            findViewById<TextView>(R.id.trackNameText).text == title
    }

    /** From home, opens the first row's podcast, whose newest episode starts playing; returns the main screen. */
    private fun AppHost.Screens.playFirstEpisode(): MainActivity {
        // Top is cast before the keys are sent, since opening the podcast later puts its details
        // screen on top.
        val main = top as MainActivity
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        AppHost.waitFor("the episode playing") { main.playing("Static on the Sofa") }
        return main
    }

    private fun AppHost.Screens.fullscreen(main: MainActivity): FullscreenPlayerActivity {
        main.findViewById<View>(R.id.miniplayerContainer).performClick()
        AppHost.waitFor("the fullscreen player") { update(); top is FullscreenPlayerActivity }
        return top as FullscreenPlayerActivity
    }

    /**
     * Reads views from the activity's fragment view rather than from the activity itself.
     */
    private fun FullscreenPlayerActivity.text(id: Int) = fragment!!.view!!.findViewById<TextView>(id).text.toString()

    /**
     * Null when no toast has been shown or when the toast lacks the custom text view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toastTxt)?.text

    /** The playback reports the stand-in received, as "STATUS payload". */
    private fun playback() = AppHost.backend.reports().filter { it["kind"] == "playback" }
        .map { (it["body"] as Map<*, *>).run { "${get("status")} ${get("reportPayload")}" } }

    private fun listens() = AppHost.backend.reports().count { it["kind"] == "registerListen" }

    @Test
    fun aLiveStationChosenOnHomePlaysWithItsNameOnTheMiniPlayerAndItsListenReported() {
        val screens = home()
        val main = screens.top as MainActivity

        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)

        AppHost.waitFor("the station playing") { main.playing("Harbor 98.1") }
        // One station start must register exactly one listen.
        AppHost.waitFor("the listen") { listens() == 1 }
        // lastPlayedPosition must pass 1000 before the player opens, which shows the stream is
        // advancing.
        AppHost.waitFor("the stream to advance") { IHeartPrefs().lastPlayedPosition > 1000 }

        // The fullscreen player shows the song on air now, as the station's live metadata has it.
        val player = screens.fullscreen(main)
        val songs = listOf("Quiet Ink", "Five Lights", "Foxglove", "Paper Boats", "High Five Summer")
        // Membership in the list is checked rather than a single title, so the check does not
        // depend on which song is on air when the player opens.
        AppHost.waitFor("the song on air") { player.text(R.id.trackNameText) in songs }
    }

    @Test
    fun aPodcastEpisodeResumesWhereItWasPausedWhenTheAppStartsAgain() {
        val screens = home()
        val main = screens.playFirstEpisode()
        // Waits past 3000 so there is a real position to resume from.
        AppHost.waitFor("three seconds played") { IHeartPrefs().lastPlayedPosition > 3000 }

        // Its details opened on the episode playing: choosing it pauses it.
        AppHost.waitFor("the podcast's details") { screens.update(); AppHost.screenTexts(screens.top).contains("Ice in a Hurry") }
        screens.keys(KEYCODE_ENTER)
        val controller = MediaControllerCompat.getMediaController(main)
        AppHost.waitFor("the pause") { controller.playbackState.state == PlaybackStateCompat.STATE_PAUSED }
        // The position at the pause is kept to compare with the position after a new launch.
        val paused = controller.playbackState.position
        // stopApp destroys the playback service and lets 1000 ms pass. The relaunch below must
        // then restore the episode from what the app stored.
        MediaHost.stopApp()

        val again = AppHost.launch().get()
        AppHost.waitFor("the episode playing again") { again.playing("Static on the Sofa") }
        // Allows the resumed position to be up to 500 behind the paused one; for example, a pause
        // at 3200 passes from 2700 upward.
        assertTrue(MediaControllerCompat.getMediaController(again).playbackState.position >= paused - 500)
    }

    @Test
    fun aPlaylistsSkipsStopAtTheStandInsLimitWithTheSkipMessage() {
        val screens = home()
        val main = screens.top as MainActivity
        // Three downs reach the playlist row.
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        AppHost.waitFor("the playlist playing") { main.playing("High Five Summer") }
        screens.keys(KEYCODE_BACK)

        val player = MediaControllerCompat.getMediaController(screens.fullscreen(main))
        // From the save button right past previous and play/pause to next.
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT)
        // Each of the six skips waits for two things: the SKIP report count to equal the loop
        // index, and the title to change. A skip that reports without changing the track fails.
        for (skip in 1..6) {
            // The title is read before each press so the wait can see it change.
            val title = player.metadata.getString("iheart.TRACK_TITLE")
            screens.keys(KEYCODE_ENTER)
            AppHost.waitFor("skip $skip") {
                playback().count { it.startsWith("SKIP") } == skip && player.metadata.getString("iheart.TRACK_TITLE") != title
            }
        }
        // After the sixth skip, the limit dialog must be showing.
        AppHost.waitFor("the skip message") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.error_max_skips), dialog.findViewById<TextView>(R.id.ihrDialogMessage).text)
        dialog.findViewById<IHeartButton>(R.id.ihrDialogNegative).performClick()

        // Once the dialog is dismissed, one more press on next must change neither the title nor
        // the count of six SKIP reports.
        val title = player.metadata.getString("iheart.TRACK_TITLE")
        screens.keys(KEYCODE_ENTER)
        AppHost.settle(1000)
        assertEquals(title, player.metadata.getString("iheart.TRACK_TITLE"))
        assertEquals(6, playback().count { it.startsWith("SKIP") })
    }

    @Test
    fun theLastItemStartsWhenTheAppOpensUnlessAutoPlayIsOff() {
        // first is kept as the launch controller so its activity can be paused, stopped and
        // destroyed later.
        val first = AppHost.launch()
        val screens = home(AppHost.Screens(first))
        val main = screens.top as MainActivity
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        AppHost.waitFor("the station playing") { main.playing("Harbor 98.1") }

        // Stopped in the fullscreen player (right from save to play/pause), then the app is left.
        screens.fullscreen(main)
        // Right moves from save to play/pause. On this live station, enter leads to STOPPED rather
        // than PAUSED, as the wait below expects.
        screens.keys(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        val controller = MediaControllerCompat.getMediaController(main)
        AppHost.waitFor("the stop") { controller.playbackState.state == PlaybackStateCompat.STATE_STOPPED }
        // Two backs and the mainMessage negative button take the app out, and first is then taken
        // down through its lifecycle.
        screens.keys(KEYCODE_BACK, KEYCODE_BACK)
        main.findViewById<View>(R.id.mainMessage).findViewById<IHeartButton>(R.id.negativeBtn).performClick()
        first.pause().stop().destroy()

        // A new MainActivity from the launcher intent, given window focus, must start the last
        // station on its own.
        val opened = Robolectric.buildActivity(MainActivity::class.java, AppHost.launcherIntent()).setup().windowFocusChanged(true)
        AppHost.waitFor("the station playing again") { opened.get().playing("Harbor 98.1") }
        AppHost.settle(1000)
        // The automatic start registers a second listen, for two in total. The settle gives a late
        // report time to arrive first.
        assertEquals(2, listens())

        // With auto play disabled and the service stopped, a fresh launch shows the recently
        // played row but must still not play after 2000 ms more.
        IHeartPrefs().disableAutoPlay()
        opened.pause().stop().destroy()
        MediaHost.stopApp()
        val started = AppHost.launch().get()
        AppHost.waitFor("the recently played row") { AppHost.screenTexts(started).contains(started.getString(R.string.cat_recently_played)) }
        AppHost.settle(2000)
        assertFalse(started.playing("Harbor 98.1"))
    }

    @Test
    fun anArtistRadioPlaysTheStandInsStationForTheArtistAndTheFullscreenPlayerShowsIt() {
        val screens = home()
        val main = screens.top as MainActivity
        // Two rights from the start of the row reach the third card, the artist radio.
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        AppHost.waitFor("the artist's song playing") { main.playing("Paper Boats") }
        AppHost.waitFor("its start") { playback().isNotEmpty() }
        // The first report must be a START whose payload begins with the given prefix; the rest of
        // the payload is not checked.
        assertTrue(playback()[0].startsWith("START standin;track;501;RADIO;"))

        val player = screens.fullscreen(main)
        // The player shows the radio's name as the title and the song as the track name.
        assertEquals("The Paper Lanterns Radio", player.text(R.id.trackTitleText))
        assertEquals("Paper Boats", player.text(R.id.trackNameText))
    }

    @Test
    fun anEpisodeThatEndsIsReportedDoneAndTheNextPlaysUntilAnotherAppTakesTheAudio() {
        val screens = home()
        val main = screens.playFirstEpisode()
        // Waits for the podcast's details screen to replace main on top, so the back key closes
        // it.
        AppHost.waitFor("the podcast's details") { screens.update(); screens.top !is MainActivity }
        screens.keys(KEYCODE_BACK)

        // Fast-forwarded twice by 30 seconds, the one-minute episode ends.
        screens.keys(KEYCODE_MEDIA_FAST_FORWARD, KEYCODE_MEDIA_FAST_FORWARD)
        AppHost.waitFor("the next episode playing") { main.playing("Ice in a Hurry") }
        // The first three reports, in order, must be START, REPORT_15 and DONE, each with the same
        // payload for the ended episode.
        assertEquals(listOf("START", "REPORT_15", "DONE").map { "$it standin;episode;7013;PODCAST;701" }, playback().take(3))

        // Takes the listener of the app's last audio focus request from Robolectric's AudioManager
        // shadow and tells it focus is lost for good, as when another app takes the audio.
        val focus = shadowOf(main.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        val controller = MediaControllerCompat.getMediaController(main)
        AppHost.waitFor("the stop") { controller.playbackState.state == PlaybackStateCompat.STATE_STOPPED }
        // This payload differs from the ended episode's in its id, because it names the episode
        // that was playing when focus was lost.
        AppHost.waitFor("the app close report") { "APPCLOSE standin;episode;7012;PODCAST;701" in playback() }
        // After the stop, the position tracker still holds the podcast id 701.
        assertEquals("701", PlaybackPositionTracker.position?.id)
    }

    @Test
    fun aLiveStreamAtTheRootOfItsServerIsReportedAsAListen() {
        home()
        // Calls the reporter directly with a stream URL that has a port but no path; one listen
        // must still be registered.
        JalsaLinReporter.reportLiveRadioListen(MediaItem("Harbor 98.1", "", "101", "LIVE", audioStream = "http://radio.example:8000"))
        AppHost.waitFor("the listen") { listens() == 1 }
    }

    @Test
    fun aStationThatCannotBeStreamedShowsTheStreamingMessageAndDoesNotPlay() {
        val screens = home()
        val main = screens.top as MainActivity
        // The backend answers every request with 503 from here on, so the station cannot be
        // streamed.
        AppHost.backend.fail(503)
        screens.keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER)
        AppHost.waitFor("the streaming message") { toast() == main.getString(R.string.error_streaming_message) }
        // No playback state was ever set on the controller, and no listen was reported.
        assertEquals(null, MediaControllerCompat.getMediaController(main).playbackState?.state)
        assertTrue(listens() == 0)
    }
}
