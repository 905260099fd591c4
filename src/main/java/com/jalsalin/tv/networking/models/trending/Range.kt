/*
 * Holds a begin value and an end value read from JSON.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Range (
    @SerializedName("begin") val begin : Long,
    @SerializedName("end") val end : Any
)
