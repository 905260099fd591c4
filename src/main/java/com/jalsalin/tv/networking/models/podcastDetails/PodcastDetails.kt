package com.jalsalin.tv.networking.models.podcastDetails

import com.google.gson.annotations.SerializedName

/**
 * One page of a podcast's episodes, in the order the server returns them.
 */
data class PodcastDetails(
    @SerializedName("data")
    val data: List<PodcastDetailsData>
)
