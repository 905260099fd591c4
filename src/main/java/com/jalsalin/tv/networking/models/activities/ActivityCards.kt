/*
 * Gson model holding a begin string and the list of cards.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class ActivityCards(

    @field:SerializedName("begin")
    val begin: String,

    @field:SerializedName("cards")
    val cards: List<Card>
)
