/*
 * Gson model of one album search result, with each property bound to its JSON key through
 * SerializedName and none given a default value.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

data class Album(

    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("artistId")
    val artistId: Int,

    @SerializedName("score")
    val score: Double,

    @SerializedName("explicitLyrics")
    val explicitLyrics: Boolean,

    @SerializedName("artistName")
    val artistName: String
)
