/*
 * Gson-mapped holder of four URL strings, each read from the JSON key of the same name.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

data class Urls(
    @SerializedName("web")
    val web: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("play")
    val play: String,
    @SerializedName("goto")
    val goto: String
)
