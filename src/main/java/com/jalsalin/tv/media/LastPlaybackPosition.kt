package com.jalsalin.tv.media

/**
 * Records where playback of the item with this id stopped, with its duration.
 */
class LastPlaybackPosition(val id: String, val position: Long, val duration: Long) {
    //Wrapper for the last playback position
}
