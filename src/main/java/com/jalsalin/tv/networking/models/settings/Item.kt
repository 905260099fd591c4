/*
 * Holds the payload that carries the block list, read from the payload key.
 */
package com.jalsalin.tv.networking.models.settings

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("payload")
    val payload: Payload
)
