package com.jalsalin.tv.media

/**
 * Carries the index from which more tracks should be loaded.
 */
class LoadMoreTracksEvent(val index: Int) {
    //Wrapper for the Load More Tracks Event
}
