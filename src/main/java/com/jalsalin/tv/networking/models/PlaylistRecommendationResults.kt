/*
 * Receives the PlaylistQuery.QUERY response, one Decade list per aliased key; Gson leaves a list
 * null if its key is missing.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class PlaylistRecommendationResults(
    @SerializedName("decade00s")
    val decade00s: List<Decade>,
    @SerializedName("decade70s")
    val decade70s: List<Decade>,
    @SerializedName("decade80s")
    val decade80s: List<Decade>,
    @SerializedName("decade90s")
    val decade90s: List<Decade>
)
