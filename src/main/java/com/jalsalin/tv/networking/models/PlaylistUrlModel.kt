/*
 * Serializable Gson model of four optional URL strings keyed web, image, play and goto, and any of
 * them may be null.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PlaylistUrlModel(
        @SerializedName("web")
        val web: String?,
        @SerializedName("image")
        val image: String?,
        @SerializedName("play")
        val play: String?,
        @SerializedName("goto")
        val goto: String?
) : Serializable
