/*
 * Carries the stream address strings for one item, filled by Gson from JSON.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each snake_case JSON key maps to a camelCase property, such as secure_hls_stream to
 * secureHlsStream.
 */
data class ForYouStreamsModel(
    @SerializedName("hls_stream")
    val hlsStream: String,
    @SerializedName("shoutcast_stream")
    val shoutcastStream: String,
    @SerializedName("pivot_hls_stream")
    val pivotHlsStream: String,
@SerializedName("secure_rtmp_stream")
    val secureRtmpStream: String,
    @SerializedName("secure_hls_stream")
    val secureHlsStream: String,
    @SerializedName("secure_shoutcast_stream")
    val secureShoutCastStream: String
):Serializable
