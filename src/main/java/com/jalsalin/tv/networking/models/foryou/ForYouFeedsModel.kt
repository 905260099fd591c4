/*
 * Serializable Gson model: feed string plus siteId, mapped from the JSON key site_id.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ForYouFeedsModel(
    @SerializedName("site_id")
    val siteId: String,
    @SerializedName("feed")
    val feed: String,
) : Serializable
