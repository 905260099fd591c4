/*
 * Builds and refreshes the on-screen transport controls for a playing MediaItem, wiring save,
 * skip, seek, play/pause and details buttons to an IHeartPlayer. The only entry point is
 * setupControls, which creates the instance and runs setup once. Setup picks the visible buttons
 * by content type, attaches click listeners and chains D-pad focus between them. After that,
 * updateControls can be called again to repaint the play/pause and save icons and recompute skip
 * availability. Skip decisions combine SkipManager's limit, MediaPlaybackService's queue checks
 * and the account's premium flag, and saved state comes from the player's user library.
 */
package com.jalsalin.tv.playback

import android.view.View
import android.widget.Button
import com.jalsalin.tv.R
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.customui.IHeartIconButton
import com.jalsalin.tv.fullscreenplayer.FullscreenPlayerActivity
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.media.MediaPlaybackService
import com.jalsalin.tv.media.SkipManager
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.isVisible
import com.jalsalin.tv.utils.show
import com.jalsalin.tv.utils.ToastMessenger
import timber.log.Timber

/**
 * The constructor is private, so instances come only from setupControls, which always runs setup
 * before handing the object out; no click listeners exist until then.
 */
class PlaybackControls private constructor(private val controls: View, private val player: IHeartPlayer) {

    companion object {
        /**
         * Both values are passed unchanged by the seek buttons' listeners to rewindPlayback and
         * fastForwardPlayback.
         */
        const val REWIND_TIME: Long = 15000
        const val FAST_FORWARD_TIME: Long = 30000

        fun setupControls(controls: View, player: IHeartPlayer, mediaItem: MediaItem): PlaybackControls {
            val playbackControls = PlaybackControls(controls, player)
            return playbackControls.setup(mediaItem)
        }
    }

    /**
     * The order of this array is the left-to-right order that setupControlFocusState uses for
     * focus chaining, and it is also the full set that setVisibleControls shows or hides. A button
     * left out of this array takes part in neither. Every call looks the views up again and
     * returns a new array.
     */
    fun getButtons(): Array<Button> {
        return arrayOf(controls.findViewById(R.id.btnSave),
                controls.findViewById(R.id.btnSkipPrev),
                controls.findViewById(R.id.btnRewind),
                controls.findViewById(R.id.btnPlayPause),
                controls.findViewById(R.id.btnFastFwd),
                controls.findViewById(R.id.btnSkipNext),
                controls.findViewById(R.id.btnMenu))
    }

    fun updateControls() {
        Timber.d("updateControls() called")
        if (player.isPlaying()) {
            controls.findViewById<IHeartIconButton>(R.id.btnPlayPause).setBackgroundResource(R.drawable.ic_action_pause_selector)
        } else {
            controls.findViewById<IHeartIconButton>(R.id.btnPlayPause).setBackgroundResource(R.drawable.ic_action_play_selector)
        }
        // With no current item, only the play/pause icon is refreshed.
        player.currentPlayingItem?.let { mediaItem ->
            if (controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev).isVisible()) {
                val isOnFirstTrack = isOnFirstTrack()
                val canSkipForward = SkipManager.canSkip()
                // Backward skipping also requires forward skipping to be allowed, so reaching the
                // skip limit deactivates both. For example, if canSkip is true and canSkipBackward
                // is true but the session is on the first queue entry, canSkipBackward here is
                // false.
                val canSkipBackward = canSkipForward && MediaPlaybackService.canSkipBackward() && !isOnFirstTrack
                controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev).setActive(canSkipBackward && accountSubscriptionType?.isPremium == true)
                controls.findViewById<IHeartIconButton>(R.id.btnSkipNext).setActive(canSkipForward)
                // Focus is re-chained here because the skip buttons' active state may have just
                // changed.
                setupControlFocusState()
            }
            val savedState = player.userLibrary().isSaved(mediaItem)
            Timber.d("${mediaItem.title} saved state: $savedState")
            // This mirrors the icon logic in setupSaveControl but leaves the click listener set
            // there unchanged.
            controls.findViewById<IHeartIconButton>(R.id.btnSave).setActive(!isAnonUser())
            if (isAnonUser()) {
                controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.fav_button_disabled_selector)
            } else if (savedState) {
                controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.ic_action_favorite_selector)
            } else {
                controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.ic_action_unfavorite_selector)
            }

        }
    }

    /**
     * The order matters. setupPlayerControls runs first because setVisibleControls shows or hides
     * every button, and setupSaveControl may then hide save for one item id; running them the
     * other way round would show it again.
     */
    private fun setup(mediaItem: MediaItem): PlaybackControls {
        //show/hide buttons based on content type
        setupPlayerControls(mediaItem)
        //toggle play/pause
        setupPlayPauseControl(mediaItem)
        // save to user library
        setupSaveControl(mediaItem)
        //skip controls
        setupSkipControls()
        //FF/RR controls
        setupSeekingControls()
        //setup item details button
        setupDetailsControls()
        return this
    }

    private fun setVisibleControls(vararg views: View) {
        getButtons().forEach { button ->
            if (button in views) {
                button.show()
            } else {
                button.gone()
            }
        }
        setupControlFocusState()
    }

    /**
     * Buttons that are gone or disabled are skipped, so focus jumps straight over them.
     */
    private fun setupControlFocusState() {
        // chain left/right focus between the visible, enabled control buttons
        var lastVisibleControl: Button? = null
        var firstVisibleControl: Button? = null
        getButtons().forEach { button ->
            if (button.isVisible() && button.isEnabled) {
                // Trace with Save, PlayPause and SkipNext usable: Save gets right to PlayPause;
                // PlayPause gets left to Save and right to SkipNext; SkipNext gets left to
                // PlayPause. The wrap step then sets Save's left to SkipNext and SkipNext's right
                // to Save.
                if (firstVisibleControl == null) firstVisibleControl = button
                if (lastVisibleControl != null) {
                    button.nextFocusLeftId = lastVisibleControl!!.id
                    lastVisibleControl!!.nextFocusRightId = button.id
                } else firstVisibleControl?.nextFocusRightId = button.id
                lastVisibleControl = button
            }
        }
        //connect first and last buttons, so focus wraps around
        if (firstVisibleControl != lastVisibleControl) {
            firstVisibleControl!!.nextFocusLeftId = lastVisibleControl!!.id
            lastVisibleControl!!.nextFocusRightId = firstVisibleControl!!.id
        }
    }

    private fun setupPlayerControls(mediaItem: MediaItem) {
        when (ContentType.from(mediaItem)) {
            ContentType.LIVE -> {
                setVisibleControls(controls.findViewById<IHeartIconButton>(R.id.btnSave), controls.findViewById<IHeartIconButton>(R.id.btnPlayPause))
            }
            ContentType.ARTIST -> {
                setVisibleControls(controls.findViewById<IHeartIconButton>(R.id.btnSave),
                        controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev),
                        controls.findViewById<IHeartIconButton>(R.id.btnPlayPause),
                        controls.findViewById<IHeartIconButton>(R.id.btnSkipNext))
            }
            ContentType.PLAYLIST -> {
                setVisibleControls(controls.findViewById<IHeartIconButton>(R.id.btnSave),
                        controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev),
                        controls.findViewById<IHeartIconButton>(R.id.btnPlayPause),
                        controls.findViewById<IHeartIconButton>(R.id.btnSkipNext),
                        controls.findViewById<IHeartIconButton>(R.id.btnMenu))
            }
            ContentType.PODCAST -> {
                setVisibleControls(controls.findViewById<IHeartIconButton>(R.id.btnSave),
                        controls.findViewById<IHeartIconButton>(R.id.btnRewind),
                        controls.findViewById<IHeartIconButton>(R.id.btnPlayPause),
                        controls.findViewById<IHeartIconButton>(R.id.btnFastFwd),
                        controls.findViewById<IHeartIconButton>(R.id.btnMenu))
            }
            else -> {
                setVisibleControls(controls.findViewById<IHeartIconButton>(R.id.btnSave),
                        controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev),
                        controls.findViewById<IHeartIconButton>(R.id.btnPlayPause),
                        controls.findViewById<IHeartIconButton>(R.id.btnSkipNext))
            }
        }
        // Initial focus always lands on play/pause, whatever the content type.
        controls.findViewById<IHeartIconButton>(R.id.btnPlayPause).requestFocus()
    }

    private fun setupPlayPauseControl(mediaItem: MediaItem) {
        if (player.isPlaying()) {
            controls.findViewById<IHeartIconButton>(R.id.btnPlayPause).setBackgroundResource(R.drawable.ic_action_pause_selector)
        } else {
            controls.findViewById<IHeartIconButton>(R.id.btnPlayPause).setBackgroundResource(R.drawable.ic_action_play_selector)
        }
        controls.findViewById<IHeartIconButton>(R.id.btnPlayPause).setOnClickListener {
            if (player.isPlaying()) {
                // The content type comes from the mediaItem captured at setup, not from the item
                // playing when the button is clicked.
                when (ContentType.from(mediaItem)) {
                    // live streams are stopped rather than paused
                    ContentType.LIVE -> {
                        player.stopPlayback()
                    }
                    else -> {
                        player.pausePlayback()
                    }
                }
            } else {
                //resume playback
                player.startPlayback()
            }
        }
    }

    private fun setupSaveControl(mediaItem: MediaItem) {
        // This early return leaves the save button gone with no listener attached.
        if (isWeeklyMixTape(mediaItem)) {
            controls.findViewById<IHeartIconButton>(R.id.btnSave).gone()
            return
        }
        controls.findViewById<IHeartIconButton>(R.id.btnSave).setActive(!isAnonUser())
        if (isAnonUser()) {
            controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.fav_button_disabled_selector)
            controls.findViewById<IHeartIconButton>(R.id.btnSave).setOnClickListener {
                // show a toast asking the user to log in to save
                ToastMessenger.LOGIN_TO_SAVE.showMessage()
            }
        } else {
            //Save state
            val savedState = player.userLibrary().isSaved(mediaItem)
            Timber.d("${mediaItem.title} saved state is $savedState")
            if (savedState) {
                controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.ic_action_favorite_selector)
            } else {
                controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.ic_action_unfavorite_selector)
            }
            controls.findViewById<IHeartIconButton>(R.id.btnSave).setOnClickListener {
                // The listener reads the current item and its saved state when clicked, so the
                // toggle follows the library rather than whichever icon is showing.
                player.currentPlayingItem?.let { currentItem ->
                    with(player.userLibrary()) {
                        if (isSaved(currentItem)) {
                            // The icon changes only when the callback reports no error; on an
                            // error it keeps its previous state and the error is only logged.
                            remove(currentItem) { error ->
                                if (error == null) {
                                    controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.ic_action_unfavorite_selector)
                                } else {
                                    Timber.w(error, "Error removing item from user library")
                                }
                            }
                        } else {
                            save(currentItem) { error ->
                                if (error == null) {
                                    controls.findViewById<IHeartIconButton>(R.id.btnSave).setBackgroundResource(R.drawable.ic_action_favorite_selector)
                                    when {
                                        // The toast is chosen from the setup-time mediaItem, while
                                        // the item saved is the current one.
                                        ContentType.PLAYLIST.equals(mediaItem.contentType) -> ToastMessenger.SAVED_A_PLAYLIST.showMessage()
                                        Helpers.isSongContentType(mediaItem.songId) -> ToastMessenger.SAVED_A_SONG.showMessage()
                                        else -> ToastMessenger.SAVED_CONTENT.showMessage()
                                    }
                                } else {
                                    Timber.w(error, "Error saving item from user library")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun isOnFirstTrack(): Boolean {
        // This returns false when the player is not a FullscreenPlayerActivity or when the queue
        // is null or empty, so in those cases the first-track rule does not block skipping back.
        val activity: FullscreenPlayerActivity = player as? FullscreenPlayerActivity ?: return false
        // Whenever the player is a FullscreenPlayerActivity, this re-enables btnSkipPrev before
        // the queue is checked, whatever the result turns out to be.
        controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev).isEnabled = true
        val firstItem = activity.mediaControllerCompat?.queue?.firstOrNull() ?: return false

        // Compares the session's active queue item id with the first entry's, so entries that
        // share a title are told apart.
        return activity.mediaControllerCompat?.playbackState?.activeQueueItemId == firstItem.queueId
    }

    private fun setupSkipControls() {
        val canForward = SkipManager.canSkip()
        controls.findViewById<IHeartIconButton>(R.id.btnSkipNext).setActive(canForward)
        // This uses the same formula as updateControls: backward skipping needs forward skipping,
        // a backward-capable queue and a position other than the first track.
        var canBackward = canForward && MediaPlaybackService.canSkipBackward() && !isOnFirstTrack()
        controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev).setActive(canBackward && accountSubscriptionType?.isPremium == true)
        controls.findViewById<IHeartIconButton>(R.id.btnSkipNext).setOnClickListener {
            // The limit is checked again at click time, and the branch result becomes the button's
            // new active state. After a successful skip the button stays active only while
            // MediaPlaybackService reports that a forward skip is still possible.
            controls.findViewById<IHeartIconButton>(R.id.btnSkipNext).setActive(if (SkipManager.canSkip()) {
                player.skipToNext()
                MediaPlaybackService.canSkipForward()
            } else {
                // skip limit reached
                ToastMessenger.MAX_SKIPS.showMessage()
                false
            })
        }
        controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev).setOnClickListener {
            // The checks run in order: first track, then premium, then the skip limit. Only a
            // premium user under the limit who is not on the first track actually skips back. A
            // non-premium user sees a toast and the button is deactivated.
            controls.findViewById<IHeartIconButton>(R.id.btnSkipPrev).setActive(if (isOnFirstTrack()) {
                false
            } else if (accountSubscriptionType?.isPremium == true) {
                if (SkipManager.canSkip()) {
                    player.skipToPrevious()
                    MediaPlaybackService.canSkipBackward()
                } else {
                    //do nothing since this button will be disabled
                    false
                }
            } else {
                // cannot go back if not premium
                ToastMessenger.SKIP_BACK_DISABLED.showMessage()
                false
            })
        }
    }

    private fun setupSeekingControls() {
        controls.findViewById<IHeartIconButton>(R.id.btnFastFwd).setOnClickListener {
            player.fastForwardPlayback(FAST_FORWARD_TIME)
        }
        controls.findViewById<IHeartIconButton>(R.id.btnRewind).setOnClickListener {
            player.rewindPlayback(REWIND_TIME)
        }
    }

    private fun setupDetailsControls() {
        controls.findViewById<IHeartIconButton>(R.id.btnMenu).setOnClickListener {
            player.showDetails()
        }
    }

    /**
     * Only an item with this exact id loses its save button.
     */
    private fun isWeeklyMixTape(mediaItem: MediaItem) = mediaItem.id == "new4u"
}
