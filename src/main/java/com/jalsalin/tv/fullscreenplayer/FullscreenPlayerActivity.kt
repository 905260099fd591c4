/*
 * Hosts one full-screen player fragment in the activity's content area and passes the base
 * activity's playback events on to it. Creation needs a MediaItem extra and adds the fragment only
 * when there is no saved state, because on recreation the fragment manager restores the existing
 * one. Each callback finds the fragment again through the fragment property, so events that arrive
 * before it is attached are skipped by the safe call. Back presses go to the fragment first and
 * reach the base activity only if the fragment does not consume them.
 */
package com.jalsalin.tv.fullscreenplayer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.models.MediaItem

class FullscreenPlayerActivity : BaseActivity() {

    /**
     * Looked up on every access; null when the content container is empty or holds a fragment of
     * another type.
     */
    val fragment: FullscreenPlayerFragment?
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as? FullscreenPlayerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one that is not a MediaItem, throws here and ends the activity
        // during creation.
        val item = intent?.getSerializableExtra(EXTRA_MEDIA_ITEM) as? MediaItem
                ?: throw IllegalStateException("You must pass a MediaItem to the fullscreen player")

        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, FullscreenPlayerFragment.newInstance(item))
                    .commit()
        }
    }

    override fun onBackPressed() {
        if (fragment?.onBackPressed() == true)
            return

        super.onBackPressed()
    }

    override fun onControllerConnected() {
        super.onControllerConnected()
        fragment?.onControllerConnected()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for the details request closes the player and flags the main screen; any
        // other result is ignored.
        if (requestCode == DETAILS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Show subscriptions once the main screen resumes
            MainActivity.showSubscriptionsOnResume = true
            finish()
        }
    }

    /**
     * No-ops; the query methods below always report that the player is showing full screen.
     */
    override fun showPlayer() {}

    override fun hidePlayer() {}

    override fun isOnFullscreenPlayer(): Boolean { return true }

    override fun isPlayerShowing(): Boolean { return true }

    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(playbackState)
        fragment?.updatePlaybackControls()
    }

    override fun onPlaybackStarted(item: MediaItem) {
        fragment?.onPlaybackStarted(item)
    }

    override fun onAudioProgressUpdate(progress: AudioProgress) {
        fragment?.onAudioProgressUpdate(progress)
    }

    /**
     * The fragment's controls refresh before the base class handles the click, and the base result
     * is returned unchanged.
     */
    override fun onRewindClicked(): Boolean {
        fragment?.updatePlaybackControls()
        return super.onRewindClicked()
    }

    override fun onFastForwardClicked(): Boolean {
        fragment?.updatePlaybackControls()
        return super.onFastForwardClicked()
    }

    companion object {
        const val EXTRA_MEDIA_ITEM = "iheart.EXTRA_MEDIA_ITEM"
    }
}
