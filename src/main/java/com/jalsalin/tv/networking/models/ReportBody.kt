/*
 * Describes one playback report: replay and offline flags, play time, seconds played, station,
 * payload and status.
 */
package com.jalsalin.tv.networking.models

data class ReportBody(
    val replay: Boolean,
    val offline: Boolean,
    val playedDate: Long,
    val status: String,
    val reportPayload: String,
    val secondsPlayed: Int,
    val stationId: String
) {

    companion object {
        /**
         * Since status is a plain String, the type does not restrict it to these values.
         */
        object ReportStatusValues {
            const val REPLAY = "REPLAY"
            const val DONE = "DONE"
            const val START = "START"
            const val SKIP = "SKIP"
            const val STATIONCHANGE = "STATIONCHANGE"
            const val REPORT_15 = "REPORT_15"
            const val APPCLOSE = "APPCLOSE"
        }
    }
}
