/*
 * Gson model pairing the begin value, kept as a raw string, with a list of cards.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class FeaturedPlaylist(
    @field:SerializedName("begin")
    val begin: String,
    @field:SerializedName("cards")
    val cards: List<Card>
)
