/*
 * Builds MediaMetadataCompat objects for playback, either from loose fields or from a podcast
 * episode. Each builder writes the standard metadata keys plus the app's own Constants keys, often
 * storing one value under several keys. It then copies the whole metadata bundle into the
 * description extras, so code that only sees a MediaDescriptionCompat can read the same keys. The
 * object holds no state, so calls need no order.
 */
package com.jalsalin.tv.media

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat

import com.jalsalin.tv.R
import com.jalsalin.tv.app
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.PodcastEpisode
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.or

object MediaMetadataCreator {

    /**
     * Nullable strings are written as given, while seedSongId must be non-null. backupImgUrl and
     * cuId default to empty strings, so their keys are always present.
     */
    fun create(
        mediaId: String?,
        playlistOwnerId: String?,
        collectionId: String?,
        audioStream: String?,
        mediaType: String?,
        title: String?,
        description: String?,
        reportPayload: String?,
        songTitle: String?,
        artistName: String?,
        imagePath: String?,
        mediaStationId: String?,
        seedSongId: String,
        albumArtBitmap: Bitmap? = null,
        isOwnedAndOperated: Boolean = false,
        backupImgUrl: String = "",
        cuId : String = ""
    ): MediaMetadataCompat {

        val metaDataCompat = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioStream)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imagePath)
            // The content type is reused as the album artist, and the title below also fills
            // COLLECTION_TITLE, so the standard and custom keys carry matching values.
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, mediaType)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, description)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
            // Setting a folder type makes the support library give the description a non-null
            // extras bundle; without it the safe-call copy below would do nothing.
            putLong(MediaMetadataCompat.METADATA_KEY_BT_FOLDER_TYPE, 0)
            putString(Constants.Reporting.REPORTING_PAYLOAD, reportPayload)
            putString(Constants.MediaKeys.COLLECTION_TITLE, title)
            putString(Constants.MediaKeys.TRACK_TITLE, songTitle)
            putString(Constants.MediaKeys.MEDIA_DETAILS, artistName)
            putString(Constants.MediaKeys.CONTENT_TYPE, mediaType)
            putString(Constants.MediaKeys.IMAGE_URL, imagePath)
            putString(Constants.MediaKeys.BACKUP_IMAGE_URL, backupImgUrl)
            putString(Constants.MediaKeys.MEDIA_ID, mediaId)
            putString(Constants.MediaKeys.USER_STATION_ID, mediaStationId)
            putString(Constants.MediaKeys.PLAYLIST_OWNER_ID, playlistOwnerId)
            putString(Constants.MediaKeys.COLLECTION_ID, collectionId)
            putString(Constants.MediaKeys.STREAM, audioStream)
            // The seed song id is stored under both SONG_ID and SUBCONTENT_ID, so a seed of "42"
            // reads back as "42" from either key.
            putString(Constants.MediaKeys.SONG_ID, seedSongId)
            putString(Constants.MediaKeys.SUBCONTENT_ID, seedSongId)
            // The flag is stored as a long, with true as 1 and false as 0, so readers compare
            // against 1.
            putLong(Constants.MediaKeys.OWNED_AND_OPERATED, if (isOwnedAndOperated) 1 else 0)
            putString(Constants.MediaKeys.PODCAST_EPISODE_ID, cuId)
        }.build()

        //Copies all metadata into the description extras
        metaDataCompat.description.extras?.putAll(metaDataCompat.bundle)

        return metaDataCompat
    }

    /**
     * Ids and titles come in as separate arguments and everything else is read from the episode.
     * The episode's numeric id is turned into a string before it is written under several keys.
     */
    fun from(
        podcast: PodcastEpisode,
        podcastId: String,
        podcastDetails : String,
        podcastTitle : String,
        albumArtBitmap: Bitmap? = null
    ): MediaMetadataCompat {

        val metaDataCompat = MediaMetadataCompat.Builder().apply {

            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, podcast.streamUrl)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, podcastId)
            putString(MediaMetadataCompat.METADATA_KEY_ART_URI, podcast.data.id.toString())
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, podcastTitle)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, podcast.data.description)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcast.data.title)
            // The artist goes through the or helper, with the localized podcast label as the
            // alternative value.
            putString(
                MediaMetadataCompat.METADATA_KEY_ARTIST,
                podcast.artistName.or(app.resources.getString(R.string.podcast))
            )
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, podcast.imagePath)
            putLong(MediaMetadataCompat.METADATA_KEY_BT_FOLDER_TYPE, 0)
            putString(Constants.Reporting.REPORTING_PAYLOAD, podcast.reportingPayload)
            putString(Constants.MediaKeys.COLLECTION_TITLE, podcastTitle)
            putString(Constants.MediaKeys.TRACK_TITLE, podcast.data.title)
            putString(Constants.MediaKeys.MEDIA_DETAILS, podcastDetails)
            // The content type is fixed to podcast, whatever the episode's own fields hold.
            putString(Constants.MediaKeys.CONTENT_TYPE, ContentType.PODCAST.value)
            putString(Constants.MediaKeys.MEDIA_ID, podcastId)
            // The episode id fills both SUBCONTENT_ID and PODCAST_EPISODE_ID, the same keys that
            // create fills from seedSongId and cuId.
            putString(Constants.MediaKeys.SUBCONTENT_ID, podcast.data.id.toString())
            putString(Constants.MediaKeys.STREAM, podcast.streamUrl)
            putString(Constants.MediaKeys.CONTENT_TYPE, ContentType.PODCAST.value)
            putString(Constants.MediaKeys.PODCAST_EPISODE_ID, podcast.data.id.toString())
        }.build()

        //Copies all metadata into the description extras
        metaDataCompat.description.extras?.putAll(metaDataCompat.bundle)

        return metaDataCompat
    }
}
