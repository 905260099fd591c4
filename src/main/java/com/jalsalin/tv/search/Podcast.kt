/*
 * Gson model for a podcast JSON object.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

/**
 * Here "id" parses as an Int, unlike the String ids in Playlists.
 */
data class Podcast(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("description") val description: String,
    @SerializedName("image") val image: String
)
