package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

/**
 * Gson model for one song, from search or the catalog; duration is in seconds.
 */
data class Track(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("albumName") val albumName: String,
    @SerializedName("artistName") val artistName: String,
    @SerializedName("artistId") val artistId: Int,
    @SerializedName("image") val image: String?,
    @SerializedName("duration") val duration: Int
)
