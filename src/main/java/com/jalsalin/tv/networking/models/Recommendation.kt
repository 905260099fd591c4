/*
 * Wraps a recommended item of one of several response types and turns it into a MediaItem by
 * checking the runtime class of data. The title, metadata, image and content type given to the
 * constructor are not read by toMediaItem; unsupported data types only fail at conversion.
 */
package com.jalsalin.tv.networking.models

import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.models.podcastDetails.PodcastInfo
import com.jalsalin.tv.networking.models.trending.PopularContent

class Recommendation(
        val title: String,
        val metadata: String,
        val imageUrl: String,
        val contentType: ContentType,
        val data: Any
) {
    /**
     * Throws NotImplementedError for any data type not matched below.
     */
    fun toMediaItem(): MediaItem {
        when (data) {
            is PodcastInfo -> {
                return MediaItem(
                        data.title,
                        data.description,
                        data.id.toString(),
                        ContentType.PODCAST.value
                )
            }
            is PopularContent -> {
                // Live stations use the content's label as subtitle and its logo as backup image.
                return MediaItem(
                        data.content.name,
                        data.label,
                        data.content.id.toString(),
                        ContentType.LIVE.value
                ).setBackupImgUrl(data.content.logo)
            }
            is ArtistRadioRec -> {
                // The subtitle is the localized label lowercased, then first letter capitalized,
                // e.g. "ARTIST RADIO" becomes "Artist radio".
                return MediaItem(
                        data.stationName,
                        ContentType.ARTIST.localizedValue.toLowerCase().capitalize(),
                        data.stationId.toString(),
                        ContentType.ARTIST.value
                )
            }
            is RecommendedPodcast -> {
                return MediaItem(
                        data.title,
                        data.description,
                        data.id.toString(),
                        ContentType.PODCAST.value
                )
            }
            is Decade -> {
                // Catalog id has the form "<ownerId>::<collectionId>"
                val ids = data.catalog.id.split("::")
                // split always yields at least one part, so ids[0] is safe: "abc::42" gives owner
                // "abc" and collection "42", while an id without "::" becomes the owner and leaves
                // the collection empty.
                val playlistOwnerId = ids[0]
                val collectionId = if (ids.size == 2) ids[1] else ""
                // The item id stays the full catalog id, not either part.
                return MediaItem(
                        data.catalog.name,
                        ContentType.PLAYLIST.localizedValue.toLowerCase().capitalize(),
                        data.catalog.id,
                        ContentType.PLAYLIST.value
                )
                        .setPlaylistOwnerId(playlistOwnerId) // Can be empty
                        .setCollectionId(collectionId) // Can be empty
                        .setBackupImgUrl(data.imgUri)
            }
            else -> {
                throw NotImplementedError("Cannot convert ${data::class.java.simpleName} to a MediaItem")
            }
        }
    }
}
