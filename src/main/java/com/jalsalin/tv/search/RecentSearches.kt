package com.jalsalin.tv.search

import com.google.gson.reflect.TypeToken
import com.jalsalin.tv.app
import com.jalsalin.tv.gson
import com.jalsalin.tv.models.MediaItem
import java.io.File
import timber.log.Timber

/**
 * Provides methods for saving and retrieving recent searches.
 */
object RecentSearches {

    /**
     * Upper bound on how many recent searches are kept and returned.
     */
    private const val MAX_SIZE = 20

    /**
     * Resolved once, when this object is first used, from the app's internal files directory.
     */
    private val SEARCHES_JSON = File(app.filesDir, "searches.json")

    /** Clears all recent searches. */
    fun clear() = SEARCHES_JSON.delete()

    /**
     * Saves `searchResult` in `searches.json`. If `searches.json` does not exist, it is created.
     *
     * @param searchResult A [MediaItem] to be saved as a recent search.
     */
    fun save(searchResult: MediaItem) {
        val currentSearches = get()
        var indexToReplace = -1
        // The last match wins, but the list holds at most one entry per id after any save.
        currentSearches.forEachIndexed { index, search ->
            if (search.id == searchResult.id) {
                indexToReplace = index
            }
        }
        if (indexToReplace != -1) {
            currentSearches.removeAt(indexToReplace)
        }
        // Saves a copy with active off so the displayed item keeps its highlight.
        val searchResultCopy = searchResult.clone()
        searchResultCopy.active = false
        // Newest first; with 20 stored, the 21st entry is trimmed below.
        currentSearches.add(0, searchResultCopy) // Add the search to the beginning of the list.

        val searchesToSave =
            if (currentSearches.size > MAX_SIZE) currentSearches.subList(0, MAX_SIZE)
            else currentSearches

        // Overwrites the whole file; a write failure throws to the caller.
        SEARCHES_JSON.writeText(gson.toJson(searchesToSave))
    }

    /**
     * Returns a [MutableList] of saved search results. If `searches.json` does not exist, an empty
     * list is returned.
     */
    fun get(): MutableList<MediaItem> {
        val searchList = mutableListOf<MediaItem>()
        if (SEARCHES_JSON.exists()) {
            try {
                val type = object : TypeToken<List<MediaItem>>() {}.type
                val results = gson.fromJson<List<MediaItem>>(SEARCHES_JSON.readText(), type)
                // Active state is never restored from disk; it is recomputed against current
                // playback.
                results.forEach { it.active = false }
                searchList.addAll(results)
            } catch (e: Exception) {
                // A corrupt or unreadable file is logged and treated as no recent searches.
                Timber.e(e, "Error reading $SEARCHES_JSON")
            }
        }
        // Trims files that hold more than the limit, e.g. 25 entries yield the first 20.
        return if (searchList.size > MAX_SIZE) searchList.subList(0, MAX_SIZE)
        else searchList
    }
}
