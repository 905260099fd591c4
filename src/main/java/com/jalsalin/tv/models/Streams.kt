/*
 * Gson model of a station's stream URLs mapped from snake_case JSON keys; each field is nullable,
 * so an absent key leaves it null.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class Streams(
    @SerializedName("hls_stream")
    val hlsStream: String?,
    @SerializedName("pivot_hls_stream")
    val pivotHlsStream: String?,
    @SerializedName("secure_hls_stream")
    val secureHlsStream: String?,
    @SerializedName("secure_shoutcast_stream")
    val secureShoutcastStream: String?,
    @SerializedName("shoutcast_stream")
    val shoutcastStream: String?
)
