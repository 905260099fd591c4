/*
 * Gson model for a playlist JSON object, each property bound to its exact key.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

/**
 * The "urls" key parses into the nested Urls type.
 */
data class Playlists(
    @SerializedName("id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("author") val author: String,
    @SerializedName("urls") val urls: Urls,
    @SerializedName("reportingKey") val reportingKey: String
)
