/*
 * Gson model pairing carousel metadata with its list of tiles.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class PodcastRecommendationsResponse(
    @SerializedName("carouselMeta")
    val carouselMeta: CarouselMeta,
    @SerializedName("tiles")
    val tiles: List<Tile>
)
