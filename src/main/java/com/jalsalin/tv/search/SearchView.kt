package com.jalsalin.tv.search

import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.models.MediaItem

/**
 * The view side of search, which also gets row refreshes through RowUpdateNotifier.
 */
interface SearchView : RowUpdateNotifier {

    /**
     * Show search results.
     */
    fun showResults(result: SearchResult)

    /**
     * Show search view with other default values.
     */
    fun showOtherSearches(results: List<MediaItem>)

    /**
     * Show search result view or row for empty results.
     */
    fun showEmptyResults()
}
