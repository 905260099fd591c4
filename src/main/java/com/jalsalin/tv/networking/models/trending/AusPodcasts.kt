/*
 * Holds a parsed payload pairing a begin string with its Card list.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class AusPodcasts(
    @SerializedName("begin")
    val begin: String,
    @SerializedName("cards")
    val cards: List<Card>
)
