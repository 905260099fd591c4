/*
 * Immutable data class pairing a stream's duration with its items and skip information.
 */
package com.jalsalin.tv.networking.models

data class StreamResponse(

    val duration: Int,

    val items: List<Item>,

    val skips: Skips
)
