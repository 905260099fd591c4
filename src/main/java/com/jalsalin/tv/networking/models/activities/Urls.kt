/*
 * Gson model pairing a device URL string with a web one.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Urls(
    @SerializedName("device")
    val device: String,
    @SerializedName("web")
    val web: String
)
