/*
 * Holds one named link, its description and its Urls, read from JSON by Gson under the annotated
 * keys.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Link(
    @SerializedName("description")
    val description: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("urls")
    val urls: Urls
)
