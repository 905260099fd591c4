/*
 * Gson maps each search hit JSON object onto Hit, and its nested streams object becomes Streams.
 */
package com.jalsalin.tv.networking.models.stream

import com.google.gson.annotations.SerializedName

data class Hit(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("logo") val logo: String,
    @SerializedName("countries") val countries: String,
    @SerializedName("streams") val streams: Streams
)
