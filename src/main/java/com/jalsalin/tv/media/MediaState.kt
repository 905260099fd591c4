/*
 * Process-wide holder of the current station id and skip counts. updateState sets all three from a
 * stream response, and updateSkipsRemaining sets only the counts. Until then hour skips are 1 and
 * day skips 0.
 */
package com.jalsalin.tv.media

import com.jalsalin.tv.networking.models.StreamResponse

/**
 * Current state of the players media.
 */
object MediaState {
    var currentStationId: String? = null
    var daySkipsRemaining: Int = 0
        private set
    var hourSkipsRemaining: Int = 1
        private set

    fun updateState(response: StreamResponse, stationId: String) {
        hourSkipsRemaining = response.skips.hourSkipsRemaining
        daySkipsRemaining = response.skips.daySkipsRemaining
        currentStationId = stationId
    }

    fun updateSkipsRemaining(hourSkips: Int, daySkips: Int) {
        hourSkipsRemaining = hourSkips
        daySkipsRemaining = daySkips
    }
}
