/*
 * Holds one playlist track: its position, song title, artist, album and song id, all set once in
 * init and read-only afterwards.
 */
package com.jalsalin.tv.models

class PlaylistItem(index: Int, songTitle: String, artistName: String,
                   albumName: String, songId : String, ) {
    val index: Int
    val songTitle: String
    val artistName: String
    val albumName: String
    val songId : String

    init {
        this.index = index
        this.songTitle = songTitle
        this.artistName = artistName
        this.albumName = albumName
        this.songId = songId
    }
}
