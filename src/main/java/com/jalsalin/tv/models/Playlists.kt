package com.jalsalin.tv.models

import com.jalsalin.tv.metadata.ContentType

/**
 * Fields fall back from the hit to its first content entry; title becomes "null" text when both
 * names are null, and HLS is preferred over Shoutcast.
 */
fun Hit.toMediaItem(): MediaItem {
    return MediaItem(
        title = (name ?: content?.firstOrNull()?.name) + if (ContentType.FAVORITES == stationType) " Favorites Radio" else "",
        subtitle = description ?: content?.firstOrNull()?.description ?: (stationType as String).toLowerCase().capitalize(),
        mediaId = content?.firstOrNull()?.id?.toString() ?: id,
        stationType = stationType,
        streamUrl = content?.firstOrNull()?.streams?.hlsStream ?: content?.firstOrNull()?.streams?.shoutcastStream
    ).setBackupImgUrl(
        imagePath ?: content?.firstOrNull()?.logo.orEmpty()
    )
}
