package com.jalsalin.tv.media

import android.media.AudioTrack
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.RecentlyPlayedCache
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer

object MediaHost {
    /**
     * Ends the app's process as the system does: its media service goes, the services it started
     * stop, and what their playback still had pending reaches no one.
     */
    fun stopApp() {
        // Calls onDestroy directly, as the system does when the process ends; this does nothing if
        // no service is running.
        MediaPlaybackService.service?.onDestroy()
        // Services asked to start during the shutdown run now, and the settle lets their pending
        // work finish.
        AppHost.startRequestedServices()
        AppHost.settle(1000)
    }

    /** Stops the app and leaves a fresh install on a fresh stand-in: its preferences and recents gone. */
    fun uninstall() {
        stopApp()
        // Cleared only after the stop, so the stopped services can't write them back.
        IHeartPrefs().clearAll()
        RecentlyPlayedCache.clear()
        AppHost.backend.reset()
    }
}

/**
 * The system's media session service, which Robolectric leaves out (its session binder answers
 * nothing): a session keeps the metadata, queue and flags its owner sets, the controllers of its
 * token read them and hear of their changes, and their transport controls and commands reach the session's callback.
 */
@Implements(MediaSession::class)
class SystemMediaSession {
    @RealObject
    private lateinit var real: MediaSession
    private var callback: MediaSession.Callback? = null
    private var handler: Handler? = null
    @JvmField var metadata: MediaMetadata? = null
    @JvmField var queue: List<MediaSession.QueueItem>? = null
    @JvmField var flags = 0L
    val listeners = mutableListOf<Pair<MediaController.Callback, Handler>>()

    @Implementation
    fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        this.callback = callback
        // With no handler given, callbacks run on the caller's looper, or on the main one if the
        // thread has none.
        this.handler = handler ?: Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // A session becomes findable by its token once it has a callback; calling setCallback
        // again adds no second entry.
        if (this !in sessions) sessions.add(this)
    }

    @Implementation
    fun setFlags(flags: Int) {
        // Kept as a Long because the controller's getFlags returns a Long.
        this.flags = flags.toLong()
    }

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        this.metadata = metadata
        // Listeners hear of the change later, on their own handlers, not inside this setter.
        tell { it.onMetadataChanged(metadata) }
    }

    @Implementation
    fun setQueue(queue: List<MediaSession.QueueItem>?) {
        this.queue = queue
        tell { it.onQueueChanged(queue) }
    }

    @Implementation
    fun release() {
        // Removed first, so a listener that looks the session up on destruction finds nothing.
        sessions.remove(this)
        tell { it.onSessionDestroyed() }
    }

    private fun tell(change: (MediaController.Callback) -> Unit) =
        listeners.toList().forEach { (listener, on) -> on.post { change(listener) } }

    /** Runs a controller's request on the session's callback, as the system hands it over. */
    fun dispatch(request: (MediaSession.Callback) -> Unit) {
        // A session with no callback drops the request, so nothing answers.
        val callback = callback ?: return
        handler?.post { request(callback) }
    }

    companion object {
        private val sessions = mutableListOf<SystemMediaSession>()

        /**
         * If several sessions carry the same token, the one added last answers.
         */
        fun of(token: MediaSession.Token?): SystemMediaSession? = sessions.lastOrNull { it.real.sessionToken == token }
    }
}

@Implements(MediaController::class)
class SystemMediaController {
    @RealObject
    private lateinit var real: MediaController

    /**
     * Looked up on every call, so after release the metadata and queue are null and the flags 0.
     */
    private val session get() = SystemMediaSession.of(real.sessionToken)

    @Implementation
    fun getMetadata() = session?.metadata

    @Implementation
    fun getQueue() = session?.queue

    @Implementation
    fun getFlags() = session?.flags ?: 0L

    @Implementation
    fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        // Without a live session, registering has no effect and no change is ever heard.
        session?.listeners?.add(callback to (handler ?: Handler(Looper.myLooper() ?: Looper.getMainLooper())))
    }

    @Implementation
    fun unregisterCallback(callback: MediaController.Callback) {
        session?.listeners?.removeAll { it.first == callback }
    }

    @Implementation
    fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) {
        session?.dispatch { it.onCommand(command, args, cb) }
    }
}

@Implements(MediaController.TransportControls::class)
class SystemTransportControls {
    @RealObject
    private lateinit var real: MediaController.TransportControls

    private fun dispatch(request: (MediaSession.Callback) -> Unit) =
        SystemMediaSession.of(ReflectionHelpers.getField<MediaController>(real, "this$0").sessionToken)?.dispatch(request)

    @Implementation
    fun play() = dispatch { it.onPlay() }

    @Implementation
    fun pause() = dispatch { it.onPause() }

    @Implementation
    fun stop() = dispatch { it.onStop() }

    @Implementation
    fun skipToNext() = dispatch { it.onSkipToNext() }

    @Implementation
    fun skipToPrevious() = dispatch { it.onSkipToPrevious() }

    @Implementation
    fun skipToQueueItem(id: Long) = dispatch { it.onSkipToQueueItem(id) }

    @Implementation
    fun seekTo(position: Long) = dispatch { it.onSeekTo(position) }
}

/**
 * The audio output: a 16-bit PCM track takes frames into a buffer of its size and plays them at its
 * sample rate while started, by the (fake) system clock, instead of all at once.
 */
@Implements(AudioTrack::class)
class AudioOutput : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var written = 0L
    private var played = 0L
    private var since = -1L

    /**
     * Frames played so far: those at the last pause, plus elapsed ms × rate / 1000 while started,
     * capped at what was written. At 44100 Hz, 500 ms after a start from 0, with 30000 written:
     * min(30000, 22050) = 22050.
     */
    private fun head() =
        minOf(written, played + if (since < 0) 0 else (SystemClock.uptimeMillis() - since) * track.sampleRate / 1000)

    @Implementation
    fun native_start() {
        // A second start keeps the first start time, so the head doesn't jump back.
        if (since < 0) since = SystemClock.uptimeMillis()
    }

    @Implementation
    fun native_pause() {
        // Pausing freezes the head at the frames played so far.
        played = head()
        since = -1
    }

    @Implementation
    override fun flush() {
        // Drops every frame not yet played, so nothing is pending afterwards.
        written = head()
    }

    @Implementation
    override fun getPlaybackHeadPosition() = head().toInt()

    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        // Two bytes per 16-bit sample, one sample per channel: a stereo frame is 4 bytes.
        val frame = 2 * track.channelCount
        // Free space is the buffer size minus the frames still pending. With 8192 frames of
        // buffer, 10000 written and 4000 played, the room is 2192; a 16000-byte stereo write takes
        // 2192 frames and returns 8768.
        val room = track.bufferSizeInFrames - (written - head())
        // Never negative, so a full buffer takes nothing and the write returns 0.
        val frames = minOf(size / frame.toLong(), room).coerceAtLeast(0)
        written += frames
        return (frames * frame).toInt()
    }
}
