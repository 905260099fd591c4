/*
 * Holds the remaining hourly and daily skip counts plus active-streamer details.
 */
package com.jalsalin.tv.networking.models

data class ReportingResponse(
    val hourSkipsRemaining: Int,
    val daySkipsRemaining: Int,
    val isActiveStreamer: Boolean,
    val activeStreamer: String
)
