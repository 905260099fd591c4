/*
 * Gson fills Streams with six optional URL fields, and the stream getter scans them afresh on
 * every read.
 */
package com.jalsalin.tv.networking.models.stream

import com.google.gson.annotations.SerializedName

data class Streams(
    @SerializedName("hls_stream") val hlsStream: String?,
    @SerializedName("shoutcast_stream") val shoutcastStream: String?,
    @SerializedName("secure_rtmp_stream") val secureRtmpStream: String?,
    @SerializedName("secure_hls_stream") val secureHlsStream: String?,
    @SerializedName("secure_shoutcast_stream") val secureShoutcastStream: String?,
    @SerializedName("pls_stream") val plsStream: String?
) {
    // First non-empty stream URL in order of preference, or "" if none is set.
    val stream: String get() {

        // The order here differs from the declaration order: pls is tried third, and the secure
        // variants come only after every plain one.
        listOf(
            hlsStream,
            shoutcastStream,
            plsStream,
            secureHlsStream,
            secureShoutcastStream,
            secureRtmpStream
        ).forEach {
            // Both null and empty values are skipped, so if hlsStream is empty and shoutcastStream
            // is set, shoutcastStream is returned.
            if (!it.isNullOrEmpty()) {
                return it
            }
        }

        return ""
    }
}
