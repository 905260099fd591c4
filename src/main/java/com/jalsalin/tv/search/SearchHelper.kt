/*
 * Finds the item that matches a search's best-match id and builds an empty search result.
 */
package com.jalsalin.tv.search

import com.jalsalin.tv.models.MediaItem

object SearchHelper {
    /**
     * Checks artists, featured stations, playlists, podcasts, then stations, and returns the first
     * item whose id equals the best-match id. Returns null when there is no best match or nothing
     * matches.
     */
    fun bestMatch(searchResult: SearchResult): MediaItem? {
        searchResult.bestMatch?.run {
            with(searchResult.results) {
                for (artist in artists) {
                    if (artist.id == id) {
                        return artist.toMediaItem()
                    }
                }
                for (station in featuredStations) {
                    if (station.id == id) {
                        return station.toMediaItem()
                    }
                }
                for (playlist in playlists) {
                    // Playlist ids are strings, so the best-match id is compared as text here.
                    if (playlist.id == id.toString()) {
                        return playlist.toMediaItem()
                    }
                }
                for (podcast in podcasts) {
                    if (podcast.id == id) {
                        return podcast.toMediaItem()
                    }
                }
                for (station in stations) {
                    if (station.id == id) {
                        return station.toMediaItem()
                    }
                }
            }
        }
        return null
    }

    /**
     * Nine empty lists, no best match and default counts; bestMatch always returns null for this
     * result.
     */
    fun emptySearchResult(): SearchResult {
        return SearchResult(Results(
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList()
        ), null, Counts())
    }
}
