/*
 * Data class grouping content ids, host, origin and station details; only stationId can be
 * reassigned, and startStream may be null.
 */
package com.jalsalin.tv.networking.models

data class StreamsBodyModel(
    val contentIds: List<Int> ,
    val hostName : String,
    val playedFrom : String,
    var stationId: String,
    val stationType: String,
    val startStream: StartStreamModel? ,

    )
