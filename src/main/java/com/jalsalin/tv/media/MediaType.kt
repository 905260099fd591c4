/*
 * Maps a URI or file name to a stream type that carries ExoPlayer's content-type code. M3U and PLS
 * use local codes 4 and 5.
 */
package com.jalsalin.tv.media

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util

enum class MediaType(val type: Int) {
    DASH(C.TYPE_DASH), SMOOTH_STREAMING(C.TYPE_SS), HLS(C.TYPE_HLS), OTHER(C.TYPE_OTHER), M3U(4), PLS(5);

    companion object {

        fun getContentType(fileExtension: String?): MediaType {
            if (fileExtension != null && fileExtension.startsWith("http")) {
                val parsedExtension = Uri.parse(fileExtension).lastPathSegment
                // Handle multiple protocols in URL; a URL with no path classifies as OTHER
                if (parsedExtension?.startsWith("http") != true) {
                    return getContentType(parsedExtension)
                }
            }

            return when {
                fileExtension == null -> OTHER
                fileExtension.endsWith(".ashx", ignoreCase = true) ||
                        fileExtension.endsWith(".m3u", ignoreCase = true) ->
                    M3U
                fileExtension.endsWith(".pls", ignoreCase = true) ->
                    PLS
                else -> {
                    val type = Util.inferContentType(fileExtension)
                    // A code that no entry carries falls back to OTHER.
                    MediaType.values().firstOrNull { it.type == type } ?: OTHER
                }
            }
        }
    }
}
