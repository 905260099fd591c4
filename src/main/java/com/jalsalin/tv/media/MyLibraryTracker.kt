package com.jalsalin.tv.media

import com.jalsalin.tv.models.MediaItem

/**
 * Tracks library items pending save or removal and the ids of saved items.
 */
object MyLibraryTracker {
    /**
     * Shared mutable lists with no synchronization; callers must agree on which thread touches
     * them.
     */
    val itemsToSave = mutableListOf<MediaItem>()
    val itemsToRemove = mutableListOf<MediaItem>()

    val savedMediaItemIds: MutableSet<String> = mutableSetOf()
}
