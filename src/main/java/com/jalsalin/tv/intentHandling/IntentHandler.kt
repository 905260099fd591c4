/*
 * Builds a MediaItem from an incoming Intent's extras, throwing InvalidIntentException when the
 * extras or the id are missing or the content type is not handled. The content type string is
 * mapped through ContentType.from. Live, artist, podcast and favorites items take the raw extras
 * as they are, while playlists also split their id into owner and collection parts and carry the
 * image URL as a backup image.
 */
package com.jalsalin.tv.intentHandling

import android.content.Intent
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem

object IntentHandler {
    /**
     * Declared so Java callers see the exception as checked.
     */
    @Throws(InvalidIntentException::class)
    fun buildMediaItem(intent: Intent): MediaItem {
        val extras = intent.extras ?: throw InvalidIntentException("Intent extras are null")

        // Any other missing key yields null; an intent without an id is refused.
        val id = extras.getString(IntentExtras.ID) ?: throw InvalidIntentException("Intent id is null")
        val title = extras.getString(IntentExtras.TITLE)
        val description = extras.getString(IntentExtras.DESCRIPTION)
        val contentType = extras.getString(IntentExtras.CONTENT_TYPE)
        val liveAudioStream = extras.getString(IntentExtras.LIVE_AUDIO_STREAM)
        val playlistImgUrl = extras.getString(IntentExtras.PLAYLIST_IMAGE_URL)

        // Any content type that matches none of the listed cases falls to the else branch and is
        // rejected.
        return when (ContentType.from(contentType)) {
            ContentType.LIVE -> MediaItem(title, description, id, contentType, false, liveAudioStream)

            ContentType.ARTIST -> MediaItem(title, description, id, contentType, false, liveAudioStream)

            ContentType.PLAYLIST -> {
                // The id holds "<owner id>::<collection id>"
                val ids = id.split("::").takeIf { it.size > 1 } ?: throw InvalidIntentException("Invalid playlist id: $id")
                // Splitting "5::9" gives owner "5" and collection "9"; an id without "::" is refused.
                MediaItem(title, description, id, ContentType.PLAYLIST.value, false, liveAudioStream)
                        .setPlaylistOwnerId(ids[0])
                        .setCollectionId(ids[1])
                        .setBackupImgUrl(playlistImgUrl.orEmpty())
            }

            ContentType.PODCAST -> MediaItem(title, description, id, contentType, false, liveAudioStream)

            ContentType.FAVORITES -> MediaItem(title, description, id, contentType, false, liveAudioStream)

            else -> throw InvalidIntentException("Unknown content type: $contentType")
        }
    }

    class InvalidIntentException(msg: String) : Exception(msg)
}
