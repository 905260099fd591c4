/*
 * Root of the chain data, content, item, payload and blocks that Gson parses from one JSON object.
 */
package com.jalsalin.tv.networking.models.settings

import com.google.gson.annotations.SerializedName

data class Policy(
    @SerializedName("data")
    val data: Data
)
