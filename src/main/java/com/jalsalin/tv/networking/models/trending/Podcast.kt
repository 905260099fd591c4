/*
 * Holds one podcast read from JSON. tag has no annotation, so Gson reads it from a key that
 * matches the field name.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Podcast(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("imageUrl")
    val imageUrl: String,
    val tag: String
)
