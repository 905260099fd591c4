/*
 * Each new event stores its playback state code in a shared static, so the newest one wins.
 */
package com.jalsalin.tv.utils

import android.support.v4.media.session.PlaybackStateCompat

class PlaybackStateChangedEvent(val state: PlaybackStateCompat?) {
    init {
        latestState = state?.state
    }
    companion object {
        var latestState: Int? = null
    }
}
