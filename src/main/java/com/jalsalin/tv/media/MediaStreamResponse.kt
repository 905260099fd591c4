/*
 * Pairs a stream's track metadata with its skip counts, which may be absent.
 */
package com.jalsalin.tv.media

import android.support.v4.media.MediaMetadataCompat
import com.jalsalin.tv.networking.models.Skips

class MediaStreamResponse constructor(
    val metadatas: List<MediaMetadataCompat>,
    val skips: Skips?
)
