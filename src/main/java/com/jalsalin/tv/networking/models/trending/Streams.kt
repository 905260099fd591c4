/*
 * Gathers stream addresses for one source, mapping snake_case JSON keys to camelCase properties
 * through SerializedName.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Streams (
    @SerializedName("hls_stream") val hlsStream : String,
    @SerializedName("shoutcast_stream") val shoutcastStream : String,
    @SerializedName("secure_rtmp_stream") val secureRtmpStream : String,
    @SerializedName("secure_hls_stream") val secureHlsStream : String,
    @SerializedName("secure_shoutcast_stream") val secureShoutcastStream : String
)
