/*
 * Gson model of one polled track entry: artist, album and track ids, display text, timing fields,
 * status and optional artwork paths.
 */
package com.jalsalin.tv.networking

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound by SerializedName to the JSON key of the same name, so renaming a
 * property still parses; only imagePath and logo are declared nullable.
 */
data class PollingData(

    @SerializedName("artistId")
    val artistId: Int,
    @SerializedName("albumId")
    val albumId: Int,
    @SerializedName("trackId")
    val trackId: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("artist")
    val artist: String,
    @SerializedName("album")
    val album: String,
    @SerializedName("trackDuration")
    val trackDuration: Int,
    @SerializedName("explicitLyrics")
    val explicitLyrics: Boolean,
    @SerializedName("startTime")
    val startTime: Int,
    @SerializedName("endTime")
    val endTime: Int,
    @SerializedName("status")
    val status: String,
    @SerializedName("offset")
    val offset: Int,
    @SerializedName("dataSource")
    val dataSource: String,
    @SerializedName("imagePath")
    val imagePath: String?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("lyricsId")
    val lyricsId: Int,
)
