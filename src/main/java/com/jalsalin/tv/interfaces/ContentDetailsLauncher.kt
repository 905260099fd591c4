package com.jalsalin.tv.interfaces

import com.jalsalin.tv.models.MediaItem

/**
 * Interface which allows an object to launch the detail experience for podcasts/playlists
 */
interface ContentDetailsLauncher {

    /**
     * Launch the podcast details screen with the given [MediaItem]
     */
    fun openPodcastDetails(item: MediaItem)

    /**
     * Launch the playlist details screen with the given [MediaItem]
     */
    fun openPlaylistDetails(item: MediaItem)
}
