/*
 * Gson maps the top-level JSON response onto this class, parsing each hits element into a Hit.
 */
package com.jalsalin.tv.networking.models.stream

import com.google.gson.annotations.SerializedName

data class LiveRadioStreamResponse(
    @SerializedName("duration") val duration: Int,
    @SerializedName("total") val total: Int,
    @SerializedName("hits") val hits: List<Hit>
)
