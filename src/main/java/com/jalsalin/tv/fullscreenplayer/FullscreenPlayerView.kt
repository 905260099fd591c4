/*
 * Contract for a full-screen player view: it receives playback start, audio progress and control
 * refreshes, and clicks on recommendation cards along with the card view.
 */
package com.jalsalin.tv.fullscreenplayer

import android.view.View
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.models.Recommendation

interface FullscreenPlayerView {
    fun onRecommendedContentClicked(recommendation: Recommendation, card: View)
    fun updatePlaybackControls()
    fun onPlaybackStarted(item: MediaItem)
    fun onAudioProgressUpdate(progress: AudioProgress)
}
