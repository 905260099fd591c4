/*
 * Pairs a played media item with its play time in epoch milliseconds.
 */
package com.jalsalin.tv.utils

import com.jalsalin.tv.models.MediaItem

class RecentlyPlayedItem(
    val time: Long,
    val item: MediaItem
)
