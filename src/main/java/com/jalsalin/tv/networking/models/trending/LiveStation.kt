/*
 * Gson fills this from a JSON object holding a duration, a total count and a list of Hit entries.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class LiveStation(
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("total")
    val total: Int,
    @SerializedName("hits")
    val hits: List<Hit>
)
