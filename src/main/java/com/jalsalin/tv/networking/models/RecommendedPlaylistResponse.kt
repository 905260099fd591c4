/*
 * Holds playlist recommendations read from the "data" key and offers an empty fallback.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class RecommendedPlaylistResponse(
    @SerializedName("data")
    val results: PlaylistRecommendationResults
) {
    companion object {
        /**
         * A getter, so each access builds a fresh response with four empty lists.
         */
        val emptyResponse: RecommendedPlaylistResponse
            get() = RecommendedPlaylistResponse(
                PlaylistRecommendationResults(
                    emptyList(),
                    emptyList(),
                    emptyList(),
                    emptyList()
                )
            )
    }
}
