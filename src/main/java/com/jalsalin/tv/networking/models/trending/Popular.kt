/*
 * Groups a list of Podcast entries under one id and name, read by Gson from one JSON object.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Popular(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("podcasts")
    val podcasts: List<Podcast>
)
