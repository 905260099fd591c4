/*
 * Callbacks for showing a playlist's items or an empty-playlist message, its track count and
 * duration, and events for clicking or pausing an item.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.models.PlaylistItem

interface PlaylistDetailView {

    fun showPlaylists(data: List<PlaylistItem>)

    fun onTrackClick(playlist: PlaylistItem)

    fun showPlaylistIsEmptyMessage()

    fun pause(playlist: PlaylistItem)

    fun getTrackMetadata()

    fun displayPlaylistInfo(trackCount: Int, duration: Int)

}
