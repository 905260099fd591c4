/*
 * Models one catalog entry shown in rows. Constructor values are fixed at creation, and the extra
 * ids and the backup image are filled in afterwards through chainable setters. imageUrl prefers a
 * stored backup image for some content types. getImageUrl builds a sized catalog address and can
 * use the song's track image instead. clone restores the extra fields, which copy would drop, and
 * the companion compares ids after removing a numeric prefix.
 */
package com.jalsalin.tv.models

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.interfaces.RowItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers

import java.io.Serializable
import java.util.regex.Pattern

data class MediaItem(
    val title: String?,
    val description: String?,
    override val id: String,
    val contentType: String?,
    var isActive: Boolean = false,
    val audioStream: String? = ""
) : RowItem, Serializable {
    /**
     * These properties sit outside the data-class constructor, so equals, hashCode, toString and
     * copy ignore them. Most can only be changed through the setters below.
     */
    var isOwnedAndOperated: Boolean = false
    var backupImgUrl: String = ""
        private set
    var playlistOwnerId: String = ""
        private set
    var collectionId: String = ""
        private set
    var userStationId: String? = ""
    var podcastEpisodeId: String = ""
        private set
    var songId: String = ""
        private set
    var active: Boolean
        get() = isActive
        /**
         * The JvmName is needed because isActive already compiles to a Java setter named
         * setActive, and this setter would get the same name.
         */
        @JvmName("setActiveValue") set(value) { isActive = value }

    val type: ContentType
        get() = ContentType.from(contentType)

    val imageUrl: String
        get() {
            if (backupImgUrl.isNotEmpty() &&
                (type == ContentType.PLAYLIST || type == ContentType.FAVORITES || type == ContentType.LIVE || type == ContentType.ARTIST)
            ) {
                return backupImgUrl
            }
            return String.format(
                "http://i.iheart.com/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s",
                contentType,
                id,
                Constants.MediaServer.CENTER,
                COUNTRY_CODE.toUpperCase()
            )
        }

    /**
     * Unlike imageUrl, the first branch returns backupImgUrl even when it is empty, and it does
     * not cover artist. Width and height go into fit, so the defaults give fit(240,320).
     */
    fun getImageUrl(width: String = "240", height: String = "320"): String {
        return if (ContentType.PLAYLIST.equals(contentType) ||
            ContentType.FAVORITES.equals(contentType) ||
            ContentType.LIVE.equals(contentType)
        ) {
            backupImgUrl
        } else if (Helpers.isSongContentType(songId)) {
            String.format(
                "http://i.iheart.com/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\"),fit(%4\$s,%5\$s)&locale=en-%6\$s",
                ContentType.TRACK.value,
                songId,
                Constants.MediaServer.CENTER,
                width,
                height,
                COUNTRY_CODE.toUpperCase()
            )
        } else {
            String.format(
                "http://i.iheart.com/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\"),fit(%4\$s,%5\$s)&locale=en-%6\$s",
                contentType,
                id,
                Constants.MediaServer.CENTER,
                width,
                height,
                COUNTRY_CODE.toUpperCase()
            )

        }
    }

    /**
     * Each setter returns this so calls can be chained after construction.
     */
    fun setSongId(songId: String): MediaItem {
        this.songId = songId
        return this
    }

    fun setPodcastEpisodeId(podcastEpisodeId: String): MediaItem {
        this.podcastEpisodeId = podcastEpisodeId
        return this
    }

    fun setCollectionId(collectionId: String): MediaItem {
        this.collectionId = collectionId
        return this
    }

    fun setPlaylistOwnerId(ownerId: String): MediaItem {
        this.playlistOwnerId = ownerId
        return this
    }

    fun setBackupImgUrl(url: String): MediaItem {
        this.backupImgUrl = url
        return this
    }

    fun setUserStationId(userStationId: String?): MediaItem {
        this.userStationId = userStationId
        return this
    }

    fun setOwnedAndOperated(isOwnedAndOperated: Boolean): MediaItem {
        this.isOwnedAndOperated = isOwnedAndOperated
        return this
    }

    fun clone(): MediaItem {
        // copy keeps only constructor values, isActive included, and resets the body properties,
        // so each one is copied here. A new body property must be added here too.
        val item = this.copy()
        item.setBackupImgUrl(backupImgUrl)
        item.setSongId(songId)
        item.setPodcastEpisodeId(podcastEpisodeId)
        item.setCollectionId(collectionId)
        item.setPlaylistOwnerId(playlistOwnerId)
        item.setUserStationId(userStationId)
        item.setOwnedAndOperated(isOwnedAndOperated)
        return item
    }

    companion object {
        /**
         * Matches a whole id made of digits, "::" and word characters, and captures the part after
         * the separator. It is compiled on first use.
         */
        private val ID_REGEX by lazy { Pattern.compile("\\d+::(\\w+)") }
        private fun getRealId(id: String?): String? {
            if (id == null) {
                return null
            }
            val matcher = ID_REGEX.matcher(id)
            return if (matcher.matches()) {
                matcher.group(1)
            } else {
                id
            }
        }

        /**
         * Matching ids are compared by their captured part, so "42::abc" equals "abc". Other ids
         * are compared as they are, and two nulls count as equal.
         */
        fun isMediaIdEqual(id1: String?, id2: String?): Boolean {
            return getRealId(id1) == getRealId(id2)
        }
    }
}
