/*
 * Holds a recently played playlist response; every field is nullable, so each may be absent from
 * the JSON.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RecentlyPlayedPlaylistData(
    @SerializedName("duration")
    val duration: Int?,
    @SerializedName("total")
    val total: Int?,
    @SerializedName("hits")
    val hits: List<RecentlyPlayedPlaylistHitsModel>?
) : Serializable
