/*
 * Keeps a list of queue items and an index into it, and answers session transport and queue
 * commands by choosing an item. Choosing an item turns its description extras into metadata,
 * publishes that on the session and hands it to the player adapter. The adapter reports each state
 * change through a listener that adds the active queue id before the session publishes it. The
 * companion's service reference exists from onCreate until onDestroy, and a companion
 * PlaybackService is started and stopped alongside.
 */
package com.jalsalin.tv.media

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.RxEventBus
import com.jalsalin.tv.utils.ToastMessenger
import com.jalsalin.tv.utils.forEach

/**
 * Owns the media session and its queue; the session's transport controls drive a
 * [MediaPlayerAdapter]. Queue items carry their whole metadata in the description extras, as
 * [MediaMetadataCreator] builds them.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {

    companion object {
        private const val ROOT_ID = "root"

        /** Set while more tracks for the current station are being fetched. */
        var isLoadingTracks = false

        /**
         * Null before onCreate and after onDestroy, so both skip checks below answer false then.
         */
        var service: MediaPlaybackService? = null
            private set

        /**
         * With nothing chosen yet (index -1), any non-empty queue counts as skippable forward: for
         * size 3, -1 < 2.
         */
        fun canSkipForward() = service?.run { queueIndex < queue.size - 1 } ?: false

        fun canSkipBackward() = service?.run { queueIndex > 0 } ?: false
    }

    private lateinit var session: MediaSessionCompat
    private lateinit var playback: PlayerAdapter
    private val queue = mutableListOf<MediaSessionCompat.QueueItem>()
    /**
     * -1 means no item has been played; removing the current item can also leave it one past the
     * end.
     */
    private var queueIndex = -1
    /**
     * Only ever grows, even across clearQueue, so queue ids stay unique for the service's
     * lifetime.
     */
    private var nextQueueId = 0L

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, "MediaPlaybackService").apply {
            // MediaControllerCompat accepts addQueueItem and removeQueueItem only from a session
            // with this flag, and those calls reach onAddQueueItem and onRemoveQueueItem.
            setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS)
            setCallback(SessionCallback())
        }
        sessionToken = session.sessionToken
        playback = MediaPlayerAdapter(this, object : PlaybackInfoListener {
            override fun onPlaybackStateChange(state: PlaybackStateCompat) {
                // Falls back to UNKNOWN_ID when queueIndex is -1 or past the end.
                val activeId = queue.getOrNull(queueIndex)?.queueId ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong()
                // Copies the adapter's state and changes only the active item id.
                session.setPlaybackState(PlaybackStateCompat.Builder(state).setActiveQueueItemId(activeId).build())
            }
        })
        service = this
        startService(Intent(this, PlaybackService::class.java))
    }

    override fun onDestroy() {
        playback.stop()
        session.release()
        service = null
        stopService(Intent(this, PlaybackService::class.java))
        super.onDestroy()
    }

    /**
     * Every client gets the same root; no caller is checked.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    /**
     * parentId is not read: any id gets the whole queue, each item marked playable.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(queue.map {
            MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }.toMutableList())
    }

    fun clearQueue() {
        queue.clear()
        queueIndex = -1
        // The session gets a copy, so later edits to the queue do not change the published list.
        session.setQueue(ArrayList(queue))
    }

    /**
     * An out-of-range index changes nothing; otherwise the index is set before playback starts, so
     * the state listener reports this item's id.
     */
    private fun playQueueItem(index: Int) {
        val item = queue.getOrNull(index) ?: return
        queueIndex = index
        val metadata = item.description.toMetadata()
        session.setMetadata(metadata)
        session.isActive = true
        playback.playFromMedia(metadata)
    }

    /**
     * Only String, Long and Bitmap extras are copied; values of other types are dropped.
     */
    private fun MediaDescriptionCompat.toMetadata(): MediaMetadataCompat =
        MediaMetadataCompat.Builder().apply {
            extras?.forEach { key, value ->
                when (value) {
                    is String -> putString(key, value)
                    is Long -> putLong(key, value)
                    is Bitmap -> putBitmap(key, value)
                }
            }
        }.build()

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onAddQueueItem(description: MediaDescriptionCompat) {
            // Duplicate descriptions are added again, each with its own id.
            queue.add(MediaSessionCompat.QueueItem(description, nextQueueId++))
            session.setQueue(ArrayList(queue))
        }

        override fun onRemoveQueueItem(description: MediaDescriptionCompat) {
            // Matches on both mediaId and mediaUri, and only the first match is removed.
            val index = queue.indexOfFirst {
                it.description.mediaId == description.mediaId && it.description.mediaUri == description.mediaUri
            }
            if (index < 0) return
            queue.removeAt(index)
            // Keeps the same item current: playing index 2 of 4, removing index 0 moves it to 1.
            // Removing the current item itself leaves the index on the next one.
            if (index < queueIndex) queueIndex--
            session.setQueue(ArrayList(queue))
        }

        // Plays item 0 when nothing is chosen, otherwise the current item again; an empty queue
        // does nothing.
        override fun onPlay() = playQueueItem(maxOf(queueIndex, 0))

        override fun onPause() = playback.pause()

        override fun onStop() {
            // The choice between a live stop and a plain stop depends on the content type in the
            // session's current metadata.
            if (ContentType.LIVE.equals(session.controller.metadata?.getString(Constants.MediaKeys.CONTENT_TYPE))) {
                playback.handleLiveStop()
            } else {
                playback.stop()
            }
        }

        override fun onSkipToNext() {
            if (queueIndex < queue.size - 1) {
                playQueueItem(queueIndex + 1)
                Helpers.sendCurrentlyPlayingTrackInPlaylist(queueIndex)
                // The flag is set here and not cleared in this class, so only one load request is
                // sent until something else resets it.
                if (!isLoadingTracks) {
                    isLoadingTracks = true
                    RxEventBus.instance.sendData(LoadMoreTracksEvent(queueIndex))
                }
            } else if (isLoadingTracks) {
                ToastMessenger.LOADING_TRACKS.showMessage()
            }
        }

        override fun onSkipToPrevious() {
            if (queueIndex > 0) {
                playQueueItem(queueIndex - 1)
                Helpers.sendCurrentlyPlayingTrackInPlaylist(queueIndex)
            }
        }

        override fun onSkipToQueueItem(id: Long) {
            // Unknown ids are ignored.
            val index = queue.indexOfFirst { it.queueId == id }
            if (index >= 0) {
                playQueueItem(index)
                Helpers.sendCurrentlyPlayingTrackInPlaylist(index)
            }
        }

        override fun onSeekTo(pos: Long) = playback.seekTo(pos)
    }
}
