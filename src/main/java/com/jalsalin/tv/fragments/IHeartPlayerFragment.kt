/*
 * A base fragment that implements IHeartPlayer by passing every playback call on to its hosting
 * activity, which must itself be an IHeartPlayer. Subclasses must handle audio progress and
 * playback state changes. They can also reach the activity's media controller directly.
 */
package com.jalsalin.tv.fragments

import androidx.fragment.app.Fragment
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.playback.IHeartPlayer

abstract class IHeartPlayerFragment : Fragment(), IHeartPlayer {

    abstract fun onAudioProgressUpdate(progress: AudioProgress)

    abstract fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?)


    /**
     * The cast throws if the fragment is detached or if the host activity does not implement
     * IHeartPlayer. So every player method below must only be called while attached.
     */
    fun getIHeartPlayer(): IHeartPlayer {
        return activity as IHeartPlayer
    }

    /**
     * Throws if the fragment is not attached. Returns null when the activity has no controller
     * set.
     */
    fun getMediaController(): MediaControllerCompat? {
        return MediaControllerCompat.getMediaController(requireActivity())
    }


    override val currentPlayingItem: MediaItem?
        get() = getIHeartPlayer().currentPlayingItem

    override fun play(item: MediaItem, callback: (Boolean) -> Unit) {
        getIHeartPlayer().play(item, callback)
    }

    override fun isPlaying(): Boolean {
        return getIHeartPlayer().isPlaying()
    }

    override fun startPlayback() {
        getIHeartPlayer().startPlayback()
    }

    override fun pausePlayback() {
        getIHeartPlayer().pausePlayback()
    }

    override fun stopPlayback() {
        getIHeartPlayer().stopPlayback()
    }

    override fun skipToNext() {
        getIHeartPlayer().skipToNext()
    }

    override fun skipToPrevious() {
        getIHeartPlayer().skipToPrevious()
    }

    override fun seekTo(position: Long) {
        getIHeartPlayer().seekTo(position)
    }

    override fun fastForwardPlayback(time: Long) {
        getIHeartPlayer().fastForwardPlayback(time)
    }

    override fun rewindPlayback(time: Long) {
        getIHeartPlayer().rewindPlayback(time)
    }

    override fun userLibrary(): IHeartPlayer.UserLibrary {
        return getIHeartPlayer().userLibrary()

    }

    override fun showDetails(item: MediaItem?): Boolean {
        return getIHeartPlayer().showDetails(item)
    }
}
