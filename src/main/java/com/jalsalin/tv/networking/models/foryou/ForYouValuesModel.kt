/*
 * Carries one for-you entry read by Gson from JSON, with an optional nested content record.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * content is the only nullable property, so readers must handle its absence.
 */
data class ForYouValuesModel(
    @SerializedName("contentId")
    val contentId: Int,
    @SerializedName("label")
    val label: String,
    @SerializedName("subLabel")
    val subLabel: String,
    @SerializedName("subType")
    val subType: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("imagePath")
    val imagePath: String,
    @SerializedName("content")
    val content: ForYouContentModel?
):Serializable
