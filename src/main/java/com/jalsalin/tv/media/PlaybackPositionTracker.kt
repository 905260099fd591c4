/*
 * Keeps one resume point (item id, position, duration) derived from a media controller, refreshed
 * by calling update with the controller and the content duration. A playing state clears it. A
 * stopped artist, playlist, podcast or track records the controller's position under its MEDIA_ID,
 * and other stopped types clear it. Any other state, a null controller or missing metadata leaves
 * the previous value.
 */
package com.jalsalin.tv.media

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.utils.Constants
import timber.log.Timber

/**
 * Saves the playback position of stopped content.
 */
object PlaybackPositionTracker {

    /**
     * Writable only through update. Every assignment is logged.
     */
    var position: LastPlaybackPosition? = null
        private set (value) {
            if (value  == null) {
                Timber.d("Setting last playback position to null")
            } else {
                Timber.d("Setting last playback position to ${value.position}")
            }

            field = value
        }

    fun update(mediaController: MediaControllerCompat?, duration: Long) {
        mediaController?.apply {
            // A null playbackState makes this null, which matches neither branch and keeps the old
            // value.
            val currentState = playbackState?.state
            if (currentState == PlaybackStateCompat.STATE_PLAYING) {
                // Position is cleared while content is playing.
                position = null
            } else if (currentState == PlaybackStateCompat.STATE_STOPPED) {
                val metadata = metadata
                metadata?.let {
                    val contentType = ContentType.from(it.getString(Constants.MediaKeys.CONTENT_TYPE))
                    when (contentType) {
                        ContentType.ARTIST, ContentType.PLAYLIST,
                        ContentType.PODCAST, ContentType.TRACK -> {
                            //Saving playing position only for content with playing position.
                            val itemId = metadata.getString(Constants.MediaKeys.MEDIA_ID)
                            // A missing MEDIA_ID or playbackState keeps the old value. Example: a
                            // track "t1" stopped at 95000 ms with duration 200000 stores ("t1",
                            // 95000, 200000). The position is the one from the state's last
                            // update, not extrapolated.
                            itemId?.let { id ->
                                playbackState?.let { state ->
                                    position = LastPlaybackPosition(
                                        id,
                                        state.position,
                                        duration
                                    )
                                }
                            }
                        }
                        else -> {
                            //Resetting current position for content which does not track playing position.
                            position = null
                        }
                    }
                }
            }
        }
    }

}
