/*
 * Gson model pairing one item with its meta from JSON.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class Tile(
    @SerializedName("item")
    val item: Item,
    @SerializedName("meta")
    val meta: Meta
)
