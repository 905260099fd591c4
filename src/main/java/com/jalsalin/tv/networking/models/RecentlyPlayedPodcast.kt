package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Networking model that represents the recently played information of a Podcast
 */
data class RecentlyPlayedPodcast(
        @SerializedName("recentlyPlayed")
        val recentlyPlayed: PodcastDataModel?
): Serializable
