package com.jalsalin.tv.playback

import com.jalsalin.tv.models.MediaItem

/** Interface to a player of media items. */
interface IHeartPlayer {

    /**
     * The item currently loaded in the player, or null when there is none; it is also the default
     * target of showDetails.
     */
    val currentPlayingItem: MediaItem?

    fun isPlaying(): Boolean

    /**
     * Plays the requested [item].
     *
     * @param item
     * @param callback Called with whether the item was played; does nothing by default.
     */
    fun play(item: MediaItem, callback: (Boolean) -> Unit = {})

    /**
     * Called when playback of [item] starts. Does nothing by default.
     *
     * @param item
     */
    fun onPlaybackStarted(item: MediaItem) {}

    /** Shows the player view */
    fun showPlayer()

    /** Checks if the player is currently showing. */
    fun isPlayerShowing(): Boolean

    /** Hides the player view */
    fun hidePlayer()

    /**
     * Shows the details of [item].
     *
     * @param item Defaults to [currentPlayingItem]
     * @return true if the [item] details can be shown, false otherwise
     */
    fun showDetails(item: MediaItem? = currentPlayingItem): Boolean

    /**
     * Starts playback of the current item, as opposed to play, which takes a new item.
     */
    fun startPlayback()
    fun pausePlayback()

    /**
     * Ends playback of the current item, unlike pausePlayback, which only halts it.
     */
    fun stopPlayback()

    /** Rewinds playback based on a specified [time] in milliseconds. */
    fun rewindPlayback(time: Long = PlaybackControls.REWIND_TIME)

    /** FastForwards playback based on a specified [time] in milliseconds. */
    fun fastForwardPlayback(time: Long = PlaybackControls.FAST_FORWARD_TIME)

    /** Stops the current item and plays the next item. */
    fun skipToNext()

    /** Stops the current item and plays the previous item. */
    fun skipToPrevious()

    /**
     * Seek to a new position in the item.
     *
     * @param position Position to seek to
     */
    fun seekTo(position: Long)

    /**
     * Returns the library that handles saving and removing items for the user; save and remove
     * report failure through their callback as a non-null Throwable and success as null.
     */
    fun userLibrary(): UserLibrary

    /** Manages a user's library. */
    interface UserLibrary {

        /**
         * Checks if [item] is saved in user's library.
         *
         * @return Boolean of whether the [item] is saved
         */
        fun isSaved(item: MediaItem): Boolean

        /**
         * Saves [item] to the user's library.
         *
         * @param item
         * @param callback Callback for the result of the save operation
         */
        fun save(item: MediaItem, callback: (Throwable?) -> Unit = {})

        /**
         * Removes [item] from the user's library.
         *
         * @param item
         * @param callback Callback for the result of the remove operation
         */
        fun remove(item: MediaItem, callback: (Throwable?) -> Unit = {})
    }
}
