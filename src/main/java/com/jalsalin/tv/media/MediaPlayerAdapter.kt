/*
 * Drives one ExoPlayer instance for one media URI at a time and reports its state to a
 * PlaybackInfoListener. playFromMedia takes the URI from the metadata, and playFile decides
 * whether to resume the current player or release it and build a new one through
 * initializeMediaPlayer. Control overrides change the player and then call setNewState, which
 * builds a PlaybackStateCompat holding the allowed actions and a chosen position. While the player
 * is buffering or ready, updateProgress reposts itself on a Handler to publish progress on the
 * event bus, which also gets start, end and error events.
 */
package com.jalsalin.tv.media

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.RxEventBus
import timber.log.Timber

/**
 * A wrapper class around ExoPlayer. It implements common control methods like play, pause, seek, and stop.
 */
class MediaPlayerAdapter(context: Context, private val playbackInfoListener: PlaybackInfoListener) : PlayerAdapter(context) {

    /**
     * The player is built from the application context, not from the context the caller passed in.
     */
    private val context: Context = context.applicationContext
    private var player: SimpleExoPlayer? = null
    /**
     * Holds the last value given to setNewState. The initial 0 equals STATE_NONE, so
     * availableActions uses its else branch until the first transition.
     */
    private var state: Int = 0
    /**
     * The URI loaded into the current player. playFile compares it with the requested path to
     * decide between reuse and rebuild.
     */
    private var filename: String? = null
    /**
     * lateinit: reading it before playFromMedia gets non-null metadata throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var currentMedia: MediaMetadataCompat
        private set
    /**
     * Set whenever the state becomes STOPPED. It forces the next playFile to rebuild the player
     * even for the same path.
     */
    private var currentMediaPlayedToCompletion: Boolean = false

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the adapter.
     */
    private var handler = Handler()

    private var runnable: Runnable = object : Runnable {
        override fun run() {
            updateProgress()
        }
    }

    /**
     * Millisecond target of a seek made while paused; -1 means there is none. setNewState reports
     * it instead of the player position until PLAYING is reported.
     */
    private var seekWhileNotPlaying = -1

    /**
     * Follows playWhenReady, so this is true while buffering as well as while audio is heard.
     */
    override fun isPlaying(): Boolean = player != null && player!!.playWhenReady

    /**
     * An action bitmask for each state. PAUSED offers PLAY and STOP but not PAUSE or SEEK_TO.
     * STOPPED offers PLAY and PAUSE but not SEEK_TO. Any other state, including the initial 0,
     * also adds PLAY_PAUSE.
     */
    private val availableActions: Long
        get() {
            return when (state) {
                PlaybackStateCompat.STATE_STOPPED -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE

                PlaybackStateCompat.STATE_PLAYING -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP

                PlaybackStateCompat.STATE_PAUSED -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_STOP

                else -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP
            }
        }

    /**
     * Does nothing while a player exists, so callers release first. Each new player publishes
     * START_REPORT.
     */
    private fun initializeMediaPlayer() {
        if (player == null) {
            val trackSelectorDef = DefaultTrackSelector()
            val loadControlDef = DefaultLoadControl()
            // Create the player
            player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelectorDef).setLoadControl(loadControlDef).build()

            // The media source (input of the player)
            val mediaSource = MediaSourceCreator.create(filename)

            // Prepare the player
            player?.prepare(mediaSource)

            player?.addListener(object : ExoPlayerEventListener() {
                // Remembers the previous state so DONE_REPORT is sent once on entering ENDED, not
                // on repeated ENDED callbacks.
                private var lastPlaybackState = ExoPlayer.STATE_IDLE

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Every state change restarts progress polling.
                    updateProgress()
                    if (playbackState == ExoPlayer.STATE_ENDED && lastPlaybackState != ExoPlayer.STATE_ENDED) {
                        RxEventBus.getInstance().sendData(ReportingItem(Constants.Reporting.DONE_REPORT))
                    }
                    lastPlaybackState = playbackState
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    Timber.e(error, "Error playing stream")
                    RxEventBus.getInstance().sendData(error)
                }
            })
            RxEventBus.getInstance().sendData(ReportingItem(Constants.Reporting.START_REPORT))
        }
    }

    /**
     * Null metadata, or metadata without a media URI, leaves playback untouched.
     */
    override fun playFromMedia(metadata: MediaMetadataCompat?) {
        Timber.d("playFromMedia($metadata)")
        if (metadata != null) {
            currentMedia = metadata
            val url = metadata.description?.mediaUri?.toString()
            url?.let {
                playFile(it)
            }
        }
    }

    private fun playFile(path: String) {
        Timber.d("playFile($path)")
        // True when no file is loaded or the path differs. Example: filename "a" and path "a"
        // gives false, unless the player was stopped since.
        var mediaChanged: Boolean = filename?.equals(path) != true
        if (currentMediaPlayedToCompletion) {
            currentMediaPlayedToCompletion = false
            mediaChanged = true
        }

        if (!mediaChanged) {
            if (!isPlaying()) {
                play()
            }
        } else {
            // Release comes before assigning filename so that initializeMediaPlayer, which skips
            // when a player exists, builds a fresh one for the new path.
            release()
            filename = path
            if (!filename.isNullOrEmpty()) {
                initializeMediaPlayer()
                player?.playWhenReady = true
                play()
            } else {
                player?.playWhenReady = false
            }
        }
    }

    /**
     * The state is reported before release so that setNewState still reads the position from the
     * live player.
     */
    override fun onStop() {
        setNewState(PlaybackStateCompat.STATE_STOPPED)
        release()
    }

    /**
     * Nulling the player lets initializeMediaPlayer build again and makes the control overrides
     * no-ops until then.
     */
    private fun release() {
        if (player != null) {
            player?.release()
            player = null
        }
    }

    override fun onPlay() {
        player?.let {
            it.setPlayWhenReady(true)
            setNewState(PlaybackStateCompat.STATE_PLAYING)
        }
    }

    /**
     * Reports PAUSED only when playback was requested, so repeated pauses emit no duplicate
     * states.
     */
    override fun onPause() {
        player?.let {
            if (it.playWhenReady) {
                it.playWhenReady = false
                setNewState(PlaybackStateCompat.STATE_PAUSED)
            }
        }
    }

    /**
     * Re-sends the current state so the listener learns the new position. When paused, the target
     * is kept for setNewState to report.
     */
    override fun seekTo(position: Long) {
        player?.let {
            if (!it.playWhenReady) {
                seekWhileNotPlaying = position.toInt()
            }
            it.seekTo(position)
            setNewState(state)
        }
    }

    override fun setVolume(volume: Float) {
        if (player != null) {
            player?.volume = volume
        }
    }

    /**
     * Stops without releasing, unlike onStop. The STOPPED state still sets the completion flag, so
     * the next playFile rebuilds the player.
     */
    override fun handleLiveStop() {
        Timber.d("Stopping live radio for iHeart reporting")
        setNewState(PlaybackStateCompat.STATE_STOPPED)
        player?.stop()
    }

    /**
     * Example: a seek to 30000 while paused reports 30000 in PAUSED and again in the next PLAYING,
     * which resets the value to -1. Later states use the player position. Speed is fixed at 1.0,
     * and elapsedRealtime timestamps the position.
     */
    private fun setNewState(newPlayerState: Int) {
        state = newPlayerState

        if (state == PlaybackStateCompat.STATE_STOPPED) {
            currentMediaPlayedToCompletion = true
        }
        // Report the position sought while not playing until playback starts again.
        val reportPosition = if (seekWhileNotPlaying >= 0) {
            val currentPosition = seekWhileNotPlaying.toLong()
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                seekWhileNotPlaying = -1
            }
            currentPosition
        } else {
            player?.currentPosition ?: 0L
        }

        val reportStateAndPosition = PlaybackStateCompat.Builder().run{
            setActions(availableActions)
            setState(state, reportPosition, 1.0f, SystemClock.elapsedRealtime())
        }
        playbackInfoListener.onPlaybackStateChange(reportStateAndPosition.build())
    }

    /**
     * percent = position*100/duration. For example, 45000 of 180000 ms gives 25. A zero duration
     * gives 0.
     */
    private fun updateProgress() {

        val duration = player?.duration ?: 0L
        val position = player?.currentPosition ?: 0L
        val percent: Int = if (duration != 0L){
            ((position * 100) / duration).toInt()
        } else 0

        val audioProgress = AudioProgress(percent, duration, position)
        RxEventBus.getInstance().sendData(audioProgress)

        val playbackState = player?.playbackState ?: ExoPlayer.STATE_IDLE
        // Keeps polling every UPDATE_PROGRESS_DELAY while BUFFERING or READY. It stops at IDLE, at
        // ENDED, or when there is no player.
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            handler.postDelayed(runnable, Constants.PlayerValues.UPDATE_PROGRESS_DELAY)
        } else {
            Timber.d("Song stopped playing")
            handler.removeCallbacks(runnable)
        }
    }

    /**
     * ExoPlayer event listener with empty default implementations.
     */
    abstract class ExoPlayerEventListener : Player.Listener {

        /**
         * The empty bodies let the anonymous listener in initializeMediaPlayer override only the
         * state and error callbacks.
         */
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
        override fun onLoadingChanged(isLoading: Boolean) {}
        override fun onPositionDiscontinuity(reason: Int) {}
        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        override fun onPlayerError(error: ExoPlaybackException) {}
    }
}
