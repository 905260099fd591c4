/*
 * Holds the blocks in the order they appear in the JSON blocks array.
 */
package com.jalsalin.tv.networking.models.settings

import com.google.gson.annotations.SerializedName

data class Payload(
    @SerializedName("blocks")
    val blocks: List<Block>
)
