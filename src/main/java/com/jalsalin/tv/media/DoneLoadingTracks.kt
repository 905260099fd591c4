package com.jalsalin.tv.media

/**
 * Carries no data; only the type of the event tells listeners that loading finished.
 */
class DoneLoadingTracks {
    //Representative of being done loading the list of tracks
}
