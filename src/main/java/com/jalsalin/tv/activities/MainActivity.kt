/*
 * Acts as the launcher screen. On a fresh start it shows a splash fragment, and when
 * MainViewModel's content first arrives, it swaps the splash for MainFragment and starts
 * RecommendationsService. A play intent needs both MainFragment and the session controller, so
 * playLaunchIntent is tried after the fragment is added, after the controller connects and on each
 * new intent. Whichever call finds both ready plays the intent, once. Nearly all player, metadata,
 * key and memory callbacks are passed on to MainFragment, and they do nothing while the splash is
 * still showing.
 */
package com.jalsalin.tv.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.MainFragment
import com.jalsalin.tv.fragments.SplashScreenFragment
import com.jalsalin.tv.fullscreenplayer.FullscreenOpener
import com.jalsalin.tv.fullscreenplayer.FullscreenPlayerActivity
import com.jalsalin.tv.intentHandling.IntentExtras
import com.jalsalin.tv.intentHandling.IntentHandler
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.media.MediaPlaybackService
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.models.ReportingResponse
import com.jalsalin.tv.recommendations.RecommendationsService
import com.jalsalin.tv.ui.fullscreen.FullScreenMessage
import com.jalsalin.tv.utils.Helpers
import timber.log.Timber

/**
 * The launcher screen: the splash logs in, then [MainFragment] shows the tabs. Key, intent, memory
 * and player events go on to [MainFragment].
 */
class MainActivity : BaseActivity(), MainView, FullscreenOpener {

    /**
     * Set by BaseActivity's default skip-limit upgrade before that screen closes.
     */
    companion object {
        /** Set when the main screen should open the subscription page on its next resume. */
        var showSubscriptionsOnResume = false
    }

    /**
     * Looked up on every access. It is null while the splash fragment fills the container.
     */
    private val mainFragment: MainFragment?
        get() = supportFragmentManager.findFragmentById(R.id.mainContainer) as? MainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // Only added on first creation. After recreation, the fragment manager restores whichever
        // fragment was showing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.mainContainer, SplashScreenFragment())
                .commit()
        }
        // Each time content is emitted this check runs, but only the first emission while
        // MainFragment is absent replaces the splash. Later reloads, such as the one after an
        // account change, do nothing here.
        ViewModelProviders.of(this).get(MainViewModel::class.java).content.observe(this, Observer {
            if (mainFragment == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.mainContainer, MainFragment.newInstance(mediaControllerCompat != null))
                    .commitNow()
                startService(Intent(this, RecommendationsService::class.java))
                playLaunchIntent()
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that playLaunchIntent reads the new one. Intents that are
        // not play intents go to MainFragment instead.
        setIntent(intent)
        if (!playLaunchIntent()) {
            mainFragment?.handleIntent(intent)
        }
    }

    /** Plays the item of an [IntentExtras.ACTION] intent once the main screen and the player are up. */
    private fun playLaunchIntent(): Boolean {
        // Returns false only when the intent is not a play action. True means the item was played
        // or is waiting.
        val intent = intent?.takeIf { it.action == IntentExtras.ACTION } ?: return false
        // Waiting leaves the action in place, so a later call from the content observer or
        // onControllerConnected picks it up.
        if (mainFragment == null || mediaControllerCompat == null) return true
        // Clearing the action marks the intent as used, so later calls, such as the one after a
        // reconnect, do not play it again.
        intent.action = null
        try {
            play(IntentHandler.buildMediaItem(intent))
        } catch (e: IntentHandler.InvalidIntentException) {
            Timber.e(e, "Invalid launch intent")
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // MainFragment sees every key first, but its result is ignored, so BaseActivity still
        // handles rewind and fast forward.
        mainFragment?.onKeyDown(keyCode, event)
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // While the splash shows, back keeps its default behaviour. When MainFragment does not
        // handle back, a confirmation message appears: its positive action hides the message and
        // its negative action closes the app.
        val fragment = mainFragment ?: return super.onBackPressed()
        if (!fragment.onBackPressed()) {
            showErrorMessage(R.string.are_you_sure_txt, { it.hide() }, { finish() })
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        mainFragment?.trimMemory(level)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only DETAILS_REQUEST_CODE with RESULT_OK opens the subscription page.
        if (requestCode == DETAILS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mainFragment?.launchSubscriptionPage()
        }
    }

    override fun onControllerConnected() {
        mainFragment?.onControllerConnected()
        // The controller may be the last missing piece, so a waiting launch intent is tried again
        // here.
        playLaunchIntent()
    }

    /**
     * Unlike the base class, this screen stays open and opens the subscription page itself.
     */
    override fun onSkipReportResult(response: ReportingResponse) {
        Helpers.updateSkipReport(response)
        handleSkipMessage(response) { mainFragment?.launchSubscriptionPage() }
    }

    fun isOnAccountPage(): Boolean = mainFragment?.isOnAccountPage() ?: false

    fun stopCurrentPlayback() {
        stopPlayback()
        MediaPlaybackService.service?.clearQueue()
        hidePlayer()
    }

    /**
     * Reloads the content. MainFragment already exists, so the observer does not replace it.
     */
    override fun onAccountChanged() {
        ViewModelProviders.of(this).get(MainViewModel::class.java).loadContent()
        mainFragment?.onAccountChanged()
    }

    override fun onExploreItemClicked(item: ExploreItem) {
        mainFragment?.onExploreItemClicked(item)
    }

    override fun showErrorMessage(
        @StringRes message: Int,
        onPositiveClick: (FullScreenMessage) -> Unit,
        onNegativeClick: (FullScreenMessage) -> Unit
    ) {
        findViewById<FullScreenMessage>(R.id.mainMessage).show(message, onPositiveClick, onNegativeClick)
    }

    /**
     * Returns a function. The full-screen player only starts when the caller invokes it.
     */
    override fun showFullscreenPlayer(item: MediaItem): () -> Unit = {
        startActivity(Intent(this, FullscreenPlayerActivity::class.java)
            .putExtra(FullscreenPlayerActivity.EXTRA_MEDIA_ITEM, item))
    }

    override fun openPodcastDetails(item: MediaItem) {
        showDetails(item)
    }

    override fun openPlaylistDetails(item: MediaItem) {
        showDetails(item)
    }

    /**
     * Routes the MainView callback into the same path as session state changes.
     */
    override fun onPlaybackStateChange(state: PlaybackStateCompat) = onPlaybackStateChanged(state)

    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        mainFragment?.onPlaybackStateChanged(playbackState)
    }

    override fun onAudioProgressUpdate(progress: AudioProgress) {
        mainFragment?.onAudioProgressUpdate(progress)
    }

    override fun onTrackTitleChanged(trackTitle: String?, contentType: ContentType) {
        mainFragment?.onTrackTitleChanged(trackTitle, contentType)
    }

    override fun onTrackNameChanged(trackName: String?, contentType: ContentType) {
        mainFragment?.onTrackNameChanged(trackName, contentType)
    }

    override fun onTrackDetailsChanged(trackDetails: String?, contentType: ContentType) {
        mainFragment?.onTrackDetailsChanged(trackDetails, contentType)
    }

    override fun onTrackThumbnailChanged(url: String?, contentType: ContentType, id: String?) {
        mainFragment?.onTrackThumbnailChanged(url, contentType, id)
    }

    override fun showPlayer() {
        mainFragment?.showPlayer()
    }

    override fun hidePlayer() {
        mainFragment?.hidePlayer()
    }

    override fun isPlayerShowing(): Boolean = mainFragment?.isPlayerShowing() ?: false

    override fun isOnFullscreenPlayer(): Boolean = false
}
