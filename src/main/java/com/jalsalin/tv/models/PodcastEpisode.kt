/*
 * Exposes selected fields of a podcast item; each getter reads through to the wrapped item on
 * every access rather than storing a copy.
 */
package com.jalsalin.tv.models

import com.jalsalin.tv.networking.models.podcastDetails.PodcastDetailsData

/**
 * Thin wrapper giving access to podcast episode data.
 */
class PodcastEpisode(val data: PodcastDetailsData, private val item: com.jalsalin.tv.networking.models.Item) {
    val artistName: String? get() = item.content.artistName
    val streamUrl: String get() = item.streamUrl
    val reportingPayload: String get() = item.reportPayload
    val secondsPlayed: Int get() = item.content.secondsPlayed
    val duration: Int get() = item.content.duration
    /**
     * A missing image path yields an empty string instead of null.
     */
    val imagePath: String get() = item.content.imagePath.orEmpty()
}
