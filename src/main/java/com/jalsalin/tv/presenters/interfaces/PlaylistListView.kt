/*
 * A single callback that receives a list of playlist items to display.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.models.PlaylistItem

interface PlaylistListView {

    fun showPlaylists(playlists: List<PlaylistItem>)

}
