/*
 * Hosts a details screen that shows either a podcast or a playlist fragment, chosen from intent
 * extras each time the activity resumes. onNewIntent stores the latest intent so onResume rebuilds
 * the fragment from it. onResume then starts opening the fullscreen player, which onPause cancels
 * and every key press resets. Key presses go to list fragments nested inside the current content
 * fragment before the default handling, and skip reports use a callback that can end the activity
 * with RESULT_OK.
 */
package com.jalsalin.tv.activities

import android.content.Intent
import androidx.fragment.app.Fragment
import android.view.KeyEvent

import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.playlists.PlaylistDetailsFragment
import com.jalsalin.tv.fragments.podcasts.PodcastDetailsFragment
import com.jalsalin.tv.fullscreenplayer.FullscreenOpener
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.models.ReportingResponse
import com.jalsalin.tv.utils.Helpers

class ContentDetailsActivity : BaseActivity(), FullscreenOpener {

    companion object {
        const val EXTRA_CONTENT_TYPE = "content_type"
        const val EXTRA_CONTENT_ID = "content_id"
        const val EXTRA_CONTENT_TITLE = "content_title"
        const val EXTRA_PODCAST_EPISODE_ID = "podcast_episode_id"
        const val EXTRA_MEDIA_ITEM = "content_media_item"
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, getIntent would keep returning the original intent, and onResume, which
        // follows, would rebuild the old content.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The content fragment is replaced on every resume, not only when the activity is first
        // created.
        setupFromIntent(intent)
        openFullscreenPlayer(this)
    }

    override fun onPause() {
        super.onPause()
        cancelOpeningFullscreenPlayer()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        resetOpeningFullscreenPlayer(this)
        // The podcast list's return value is ignored, so the key always goes on to the playlist
        // list as well.
        this.supportFragmentManager.findFragmentById(android.R.id.content)?.let {
            it.childFragmentManager.findFragmentById(R.id.podcastListFragment)?.let {
                (it as? KeyEventListener)?.onKeyDown(keyCode, event)
            }
        }
        // The playlist list gets the key even if the podcast list already took it; a key it handles
        // is consumed and skips the default handling.
        this.supportFragmentManager.findFragmentById(android.R.id.content)?.let {
            it.childFragmentManager.findFragmentById(R.id.playlistListFragment)?.let {
                (it as? KeyEventListener)?.onKeyDown(keyCode, event)?.let { handled ->
                    if (handled) {
                        return true
                    }
                }
            }
        }

        // Reached when there is no playlist list, it is not a KeyEventListener, or it does not
        // handle the key.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both calls do nothing unless the current content fragment is a PlaylistDetailsFragment,
     * since each safe cast yields null otherwise.
     */
    override fun onControllerConnected() {
        (this.supportFragmentManager.findFragmentById(android.R.id.content) as? PlaylistDetailsFragment)?.isControllerConnected = true
        (this.supportFragmentManager.findFragmentById(android.R.id.content) as? PlaylistDetailsFragment)?.showPlaylistTracks()
    }

    override fun onSkipReportResult(response: ReportingResponse) {
        // launchSubscriptionPage is passed as the action handleSkipMessage may run, and the report
        // is then passed to Helpers either way.
        handleSkipMessage(response, { launchSubscriptionPage() })
        Helpers.updateSkipReport(response)
    }

    private fun launchSubscriptionPage() {
        // The caller receives RESULT_OK as this activity closes.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Helper function to set up the activity based on the
     * [Intent.getExtras] of the provided [Intent]. We can set up
     * either a [PodcastDetailsFragment] or a
     * [PlaylistDetailsFragment] depending on the
     * [ContentType] set on the intent object.
     *
     * @param intent the [Intent] to take values from
     */
    private fun setupFromIntent(intent: Intent) {
        val type = intent.extras.getString(EXTRA_CONTENT_TYPE)
        // Any other value, including a missing type extra, takes the playlist branch.
        if (ContentType.PODCAST.equals(type)) {
            val id = intent.extras.getString(EXTRA_CONTENT_ID)
            val title = intent.extras.getString(EXTRA_CONTENT_TITLE)
            val podcastEpisodeId = intent.extras.getString(EXTRA_PODCAST_EPISODE_ID)
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, PodcastDetailsFragment.newInstance(id, title, podcastEpisodeId))
                    .commit()
        } else {
            // This branch needs a MediaItem stored under EXTRA_MEDIA_ITEM, and the non-null cast
            // throws if it is absent.
            val mediaItem = intent.extras.getSerializable(EXTRA_MEDIA_ITEM) as MediaItem
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, PlaylistDetailsFragment.newInstance(mediaItem))
                    .commit()
        }
    }

    /**
     * This activity shows no fullscreen player of its own, so these report it as hidden and
     * showPlayer and hidePlayer do nothing.
     */
    override fun isOnFullscreenPlayer(): Boolean = false

    override fun showPlayer() {
    }

    override fun hidePlayer() {
    }

    override fun isPlayerShowing(): Boolean = false

}
