/*
 * Holds a decoded popular-content reply: a duration, a profile id, and PopularContent entries.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class PopularContentResponse (
    @SerializedName("duration") val duration : Int,
    @SerializedName("profileId") val profileId : Int,
    @SerializedName("values") val values : List<PopularContent>
)
