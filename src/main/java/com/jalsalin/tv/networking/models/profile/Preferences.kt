/*
 * Gson maps the dotted JSON keys custom.radio and play.on.startup onto nullable strings.
 */
package com.jalsalin.tv.networking.models.profile

import com.google.gson.annotations.SerializedName

data class Preferences(
    @SerializedName("custom.radio")
    val customRadio: String?,
    @SerializedName("play.on.startup")
    val playOnStartUp: String?
)
