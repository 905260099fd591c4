/*
 * Immutable data class holding one station's identity, type, seed artist, play count, untyped
 * thumbs-up and thumbs-down lists, and two Long timestamps.
 */
package com.jalsalin.tv.networking.models

data class StationResponse(

    val duration: Int,

    val name: String,

    val id: String,

    val variety: String,

    val thumbsUp: List<Any>,

    val thumbsDown: List<Any>,

    val registeredDate: Long,

    val lastModifiedDate: Long,

    val stationType: String,

    val playCount: Int,

    val seedArtistId: Int,

    val artistName: String
)
