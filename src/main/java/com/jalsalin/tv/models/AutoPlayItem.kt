/*
 * Converts between a media session metadata bundle and the app's own item types. The constructor
 * copies text and long values from the bundle into a private map and reads the id from it.
 * toMetadata rebuilds a metadata object from that map, and toMediaItem builds a MediaItem from the
 * same keys.
 */
package com.jalsalin.tv.models

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.forEach
import timber.log.Timber

class AutoPlayItem(mediaMetadata: MediaMetadataCompat) {
    private val metadata: HashMap<String, Any> = hashMapOf()
    val id: String

    init {
        // Keeps only CharSequence and Long values. Any other value type in the bundle is dropped
        // and is lost when the item is converted back.
        mediaMetadata.bundle.forEach { key, value ->
            Timber.d("key = $key, value = $value")
            when (value) {
                is CharSequence -> metadata[key] = value
                is String -> metadata[key] = value
                is Long -> metadata[key] = value
            }
        }

        // Falls back to an empty string when the media id key is absent or its value is not a
        // String.
        id = metadata[Constants.MediaKeys.MEDIA_ID] as? String ?: ""
    }

    /**
     * A String value goes to putString and any other CharSequence goes to putText. The folder type
     * and the album art key are written after the copied keys, so they override any values stored
     * under those keys.
     */
    fun toMetadata(icon: Bitmap? = null): MediaMetadataCompat {
        val builder = MediaMetadataCompat.Builder()
        metadata.keys.forEach { key ->
            when (val value = metadata[key]) {
                is String -> builder.putString(key, value)
                is Long -> builder.putLong(key, value)
                is CharSequence -> builder.putText(key, value)
            }
        }
        builder.putLong("android.media.metadata.BT_FOLDER_TYPE", 0L)
        builder.putBitmap("android.media.metadata.ALBUM_ART", icon)

        return builder.build().apply {
            // Copies every metadata entry into the description extras, but only when the
            // description has an extras bundle.
            description.extras?.putAll(this.bundle)
        }
    }

    /**
     * Each missing or wrongly typed key becomes an empty string.
     */
    fun toMediaItem() = MediaItem(
            metadata[Constants.MediaKeys.COLLECTION_TITLE] as? String ?: "",
            metadata[Constants.MediaKeys.MEDIA_DETAILS] as? String ?: "",
            metadata[Constants.MediaKeys.MEDIA_ID] as? String ?: "",
            metadata[Constants.MediaKeys.CONTENT_TYPE] as? String ?: "",
            false,
            metadata[Constants.MediaKeys.STREAM] as? String ?: ""
    ).apply {
        setBackupImgUrl(metadata[Constants.MediaKeys.BACKUP_IMAGE_URL] as? String ?: "")
        userStationId = metadata[Constants.MediaKeys.USER_STATION_ID] as? String ?: ""
        setPlaylistOwnerId(metadata[Constants.MediaKeys.PLAYLIST_OWNER_ID] as? String ?: "")
        setCollectionId(metadata[Constants.MediaKeys.COLLECTION_ID] as? String ?: "")
        // Only a stored Long of exactly 1 marks the item as owned and operated. An absent value
        // counts as 0L, so it gives false.
        isOwnedAndOperated = (metadata[Constants.MediaKeys.OWNED_AND_OPERATED] as? Long ?: 0L) == 1L
    }
}
