/*
 * Builds the ExoPlayer MediaSource for a URI string. The type from MediaType.getContentType picks
 * an HLS source for HLS, and every other type, including M3U, PLS and DASH, gets a progressive
 * source with default extractors.
 */
package com.jalsalin.tv.media

import android.net.Uri
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jalsalin.tv.app
import com.jalsalin.tv.utils.Constants

object MediaSourceCreator {
    /**
     * A null filename goes through the extractor branch with an empty Uri, which fails when the
     * player loads it.
     */
    fun create(filename: String?): MediaSource {
        val mediaType = MediaType.getContentType(filename)
        val bandwidthMeter = DefaultBandwidthMeter()
        // Both source kinds share this HTTP factory, which uses the configured connect and read
        // timeouts. The final true allows redirects between http and https.
        val dataSourceFactory = DefaultHttpDataSourceFactory(
                Util.getUserAgent(app, "Exo2"), bandwidthMeter, Constants.PlayerValues.DEFAULT_CONNECT_TIMEOUT_MILLIS, Constants.PlayerValues.DEFAULT_READ_TIMEOUT_MILLIS, true)

        return when (mediaType) {
            MediaType.HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(filename))
            else -> ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(Uri.parse(filename ?: ""))
        }
    }
}
