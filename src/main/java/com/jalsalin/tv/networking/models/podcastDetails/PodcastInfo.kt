package com.jalsalin.tv.networking.models.podcastDetails

import com.google.gson.annotations.SerializedName

/**
 * Gson model for a single podcast's details.
 */
data class PodcastInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("imageUrl")
    val imageUrl: String
)
