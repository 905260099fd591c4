/*
 * Base class for a player that wraps audio focus and the headphones-unplugged broadcast around
 * playback hooks supplied by subclasses. play goes ahead only once focus is granted, then
 * registers the noisy receiver and calls onPlay; pause and stop unregister the receiver and give
 * up focus. The inner AudioFocusHelper handles focus changes by resuming, ducking, pausing or
 * stopping, sharing the playOnAudioFocus flag with pause. A permanent focus loss also posts an
 * AUDIO_FOCUS_LOSS reporting item to the event bus.
 */
package com.jalsalin.tv.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat

import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.RxEventBus

abstract class PlayerAdapter(context: Context) {

    /**
     * When audio output is about to become noisy, such as when headphones are unplugged, playback
     * is paused, but only if it is actually playing.
     */
    private val audioNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                if (isPlaying()) pause()
            }
        }
    }
    private val applicationContext: Context = context.applicationContext
    private val audioManager: AudioManager = applicationContext
        .getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val audioFocusHelper: AudioFocusHelper = AudioFocusHelper()
    /**
     * True only between a transient focus loss that paused playback and the next focus gain or
     * permanent loss.
     */
    private var playOnAudioFocus: Boolean = false
    /**
     * This flag keeps the receiver from being registered twice or unregistered while not
     * registered, since unregistering an unknown receiver throws IllegalArgumentException.
     */
    private var audioNoisyReceiverRegistered: Boolean = false

    fun play() {
        // If focus is denied, nothing happens: the receiver is not registered and onPlay is not
        // called.
        if (audioFocusHelper.requestAudioFocus()) {
            registerAudioNoisyReceiver()
            onPlay()
        }
    }

    fun pause() {
        // During a transient loss, focus is kept so that the later AUDIOFOCUS_GAIN callback still
        // arrives and can resume playback.
        if (!playOnAudioFocus) audioFocusHelper.abandonAudioFocus()
        unregisterAudioNoisyReceiver()
        onPause()
    }

    fun stop() {
        audioFocusHelper.abandonAudioFocus()
        unregisterAudioNoisyReceiver()
        onStop()
    }

    private fun registerAudioNoisyReceiver() {
        if (!audioNoisyReceiverRegistered) {
            applicationContext.registerReceiver(audioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER)
            audioNoisyReceiverRegistered = true
        }
    }

    private fun unregisterAudioNoisyReceiver() {
        if (audioNoisyReceiverRegistered) {
            applicationContext.unregisterReceiver(audioNoisyReceiver)
            audioNoisyReceiverRegistered = false
        }
    }

    protected abstract fun onPlay()

    protected abstract fun onPause()

    abstract fun setVolume(volume: Float)

    abstract fun playFromMedia(metadata: MediaMetadataCompat?)

    abstract val currentMedia: MediaMetadataCompat

    abstract fun isPlaying(): Boolean

    protected abstract fun onStop()

    abstract fun seekTo(position: Long)

    abstract fun handleLiveStop()

    inner class AudioFocusHelper : AudioManager.OnAudioFocusChangeListener {

        internal fun requestAudioFocus(): Boolean {
            return audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }

        internal fun abandonAudioFocus() {
            audioManager.abandonAudioFocus(this)
        }

        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Playback resumes if it was paused by a transient loss; if it is already
                    // playing, volume is restored after any ducking.
                    if (playOnAudioFocus && !isPlaying()) {
                        play()
                    } else if (isPlaying()) {
                        setVolume(MEDIA_VOLUME_DEFAULT)
                    }
                    playOnAudioFocus = false
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    // stop below abandons focus again, so focus is released twice on this path.
                    audioManager.abandonAudioFocus(this)
                    playOnAudioFocus = false
                    stop()

                    // send audio focus lost report
                    RxEventBus.instance.sendData(ReportingItem(Constants.Reporting.AUDIO_FOCUS_LOSS))
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Ducking lowers the volume to the duck level without pausing; the next gain
                    // sets it back to 1.
                    setVolume(MEDIA_VOLUME_DUCK)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (isPlaying()) {
                        playOnAudioFocus = true
                        // The flag is set before pause, so pause keeps focus instead of abandoning
                        // it.
                        pause()
                    }
                }
            }
        }
    }

    companion object {

        private val AUDIO_NOISY_INTENT_FILTER =
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

        private const val MEDIA_VOLUME_DEFAULT = 1F
        /**
         * Ducked playback runs at one fifth of full volume.
         */
        private const val MEDIA_VOLUME_DUCK = 0.2F
    }
}
