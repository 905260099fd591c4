/*
 * Converts a search hit into a playable MediaItem, preferring the hit's own fields and falling
 * back to its first content entry when those are missing.
 */
package com.jalsalin.tv.models

import com.jalsalin.tv.metadata.ContentType

fun Hit.toMediaItem(): MediaItem {
    // The HLS stream is preferred over Shoutcast; with no description anywhere, stationType is
    // lowercased then capitalized, e.g. LIVE becomes Live.
    return MediaItem(
        title = (name ?: content?.firstOrNull()?.name) + if (ContentType.FAVORITES.equals(stationType)) " Favorites Radio" else "",
        description = description ?: content?.firstOrNull()?.description ?: stationType.toLowerCase().capitalize(),
        id = content?.firstOrNull()?.id?.toString() ?: id,
        contentType = stationType,
        audioStream = content?.firstOrNull()?.streams?.hlsStream ?: content?.firstOrNull()?.streams?.shoutcastStream
    ).setBackupImgUrl(
        imagePath ?: content?.firstOrNull()?.logo.orEmpty()
    )
}
