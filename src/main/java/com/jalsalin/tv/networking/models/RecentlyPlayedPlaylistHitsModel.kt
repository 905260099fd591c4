/*
 * Holds one recently played playlist entry as Gson reads it from JSON, each property mapped by its
 * @SerializedName key, and is Serializable so it can be passed whole.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * urls is the one property declared non-null.
 */
data class RecentlyPlayedPlaylistHitsModel(
    @SerializedName("name")
    val name: String?,
    @SerializedName("lastPlayedDate")
    val lastPlayedDate: Long?,
    @SerializedName("stationType")
    val stationType: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("playlistId")
    val playlistId: String?,
    @SerializedName("ownerId")
    val ownerId: String?,
    @SerializedName("reportingKey")
    val reportingKey: String?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("urls")
    val urls: PlaylistUrlModel
) : Serializable
