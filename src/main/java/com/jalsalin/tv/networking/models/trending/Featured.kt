/*
 * Gson model for a JSON object with an integer id, a name and a podcasts array.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Featured(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("podcasts")
    val podcasts: List<Podcast>
)
