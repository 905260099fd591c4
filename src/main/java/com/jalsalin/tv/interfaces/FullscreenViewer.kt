/*
 * Shows the full-screen player for a media item and returns a no-argument function.
 */
package com.jalsalin.tv.interfaces

import com.jalsalin.tv.models.MediaItem

interface FullscreenViewer {
    fun showFullscreenPlayer(item: MediaItem): () -> Unit
}
