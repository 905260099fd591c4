/*
 * Callback for each new PlaybackStateCompat, such as those setNewState builds.
 */
package com.jalsalin.tv.media

import android.support.v4.media.session.PlaybackStateCompat

interface PlaybackInfoListener {
    fun onPlaybackStateChange(state: PlaybackStateCompat)
}
