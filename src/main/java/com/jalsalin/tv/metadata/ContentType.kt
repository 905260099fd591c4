/*
 * Maps content type strings to enum constants carrying an icon and a localized label, with UNKNOWN
 * as the fallback for anything unrecognized.
 */
package com.jalsalin.tv.metadata

import androidx.annotation.DrawableRes
import com.jalsalin.tv.R
import com.jalsalin.tv.app
import com.jalsalin.tv.models.MediaItem

enum class ContentType(val value: String, @DrawableRes val icon: Int) {
    LIVE("LIVE", R.drawable.radio_icon),
    ARTIST("ARTIST", R.drawable.artist_icon),
    PLAYLIST("PLAYLIST", R.drawable.playlists_icon),
    PODCAST("PODCAST", R.drawable.podcast_icon),
    TRACK("TRACK", R.drawable.song_icon),
    FAVORITES("FAVORITES", R.drawable.radio_icon),
    UNKNOWN("", 0) {
        // Matches any type that none of the other content types match
        override fun equals(type: String?): Boolean {
            values().forEach {
                // Each other constant compares case-insensitively, so UNKNOWN equals a string only
                // when none of them accepts it; comparing it with itself is skipped to avoid
                // endless recursion.
                if(this != it && it.equals(type)) {
                    return false
                }
            }
            return true
        }
    };

    open fun equals(type: String?) = value.equals(type, true)

    val localizedValue: String get() {
        return when(this) {
            LIVE -> app.getString(R.string.live)
            ARTIST -> app.getString(R.string.artist)
            PLAYLIST -> app.getString(R.string.playlist)
            PODCAST -> app.getString(R.string.podcast)
            TRACK -> app.getString(R.string.song)
            FAVORITES -> app.getString(R.string.favorites)
            else -> value
        }
    }

    /**
     * Lowercases the whole label and then uppercases its first letter, so PODCAST becomes Podcast.
     */
    val displayTitle get() = localizedValue.toLowerCase().capitalize()

    @JvmName("iconRes") fun getIcon() = icon

    companion object {
        /**
         * Unlike equals, this lookup is case-sensitive: live yields UNKNOWN, while LIVE yields
         * LIVE.
         */
        fun from(type: String?) = values().firstOrNull { it.value == type } ?: UNKNOWN
        fun from(item: MediaItem) = from(item.contentType)
    }
}
