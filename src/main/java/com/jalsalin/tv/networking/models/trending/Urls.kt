/*
 * Keeps two address strings from JSON: one under "device", one under "web".
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Urls (
    @SerializedName("device") val device : String,
    @SerializedName("web") val web : String
)
