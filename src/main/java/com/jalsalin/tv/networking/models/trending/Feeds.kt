/*
 * Gson model whose JSON key site_id is read into siteId, alongside a feed string.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Feeds(
    @field:SerializedName("site_id")
    val siteId: String,
    @field:SerializedName("feed")
    val feed: String
)
