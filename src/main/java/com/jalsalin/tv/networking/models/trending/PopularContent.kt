/*
 * Describes one popular item by id, label, type, subtype and image path. Gson parses its details
 * from the content key into a nested PopularContentData object.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class PopularContent(
    @SerializedName("contentId")
    val contentId: Int,
    @SerializedName("label")
    val label: String,
    @SerializedName("subType")
    val subType: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("imagePath")
    val imagePath: String,
    @SerializedName("content")
    val content: PopularContentData
)
