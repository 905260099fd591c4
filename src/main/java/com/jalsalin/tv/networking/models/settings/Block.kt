/*
 * Gson reads one content block, made of an HTML fragment and its type string.
 */
package com.jalsalin.tv.networking.models.settings

import com.google.gson.annotations.SerializedName

data class Block(
    @SerializedName("html")
    val html: String,
    @SerializedName("type")
    val type: String
)
