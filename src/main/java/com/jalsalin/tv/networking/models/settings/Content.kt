/*
 * Holds the item object read from the JSON content key, one step on the way to the blocks.
 */
package com.jalsalin.tv.networking.models.settings

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("item")
    val item: Item
)
