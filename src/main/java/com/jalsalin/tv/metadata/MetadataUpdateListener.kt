/*
 * Lets implementers receive media session metadata as separate per-field callbacks, each tagged
 * with the resolved content type.
 */
package com.jalsalin.tv.metadata

import android.support.v4.media.MediaMetadataCompat
import com.jalsalin.tv.utils.Constants

interface MetadataUpdateListener {
    fun onMetadataChanged(metadata: MediaMetadataCompat) {
        // Resolved once and passed to all four callbacks; a missing or unrecognized type becomes
        // UNKNOWN.
        val contentType: ContentType = ContentType.from(metadata.getString(Constants.MediaKeys.CONTENT_TYPE))
        onTrackTitleChanged(metadata.getString(Constants.MediaKeys.COLLECTION_TITLE), contentType)
        onTrackNameChanged(metadata.getString(Constants.MediaKeys.TRACK_TITLE), contentType)
        onTrackDetailsChanged(metadata.getString(Constants.MediaKeys.MEDIA_DETAILS), contentType)
        // The thumbnail callback alone also receives the media id; direct callers may omit it,
        // leaving it null.
        onTrackThumbnailChanged(metadata.getString(Constants.MediaKeys.IMAGE_URL), contentType,
            metadata.getString(Constants.MediaKeys.MEDIA_ID))
    }

    fun onTrackTitleChanged(trackTitle: String?, contentType: ContentType)

    fun onTrackNameChanged(trackName: String?, contentType: ContentType)

    fun onTrackDetailsChanged(trackDetails: String?, contentType: ContentType)

    fun onTrackThumbnailChanged(url: String?, contentType: ContentType, id: String? = null)
}
