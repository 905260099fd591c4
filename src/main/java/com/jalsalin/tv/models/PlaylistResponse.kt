/*
 * Maps a playlist reply through Gson into a duration, a list of hits and a total count.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class PlaylistResponse(
        @SerializedName("duration")
        val duration: Int,
        @SerializedName("hits")
        val hits: List<Hit>,
        @SerializedName("total")
        val total: Int
)
