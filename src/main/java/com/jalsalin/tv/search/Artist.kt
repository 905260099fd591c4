/*
 * Gson model of one artist search result, where image is the only nullable field.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

data class Artist(

    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("image")
    val image: String?,

    @SerializedName("rank")
    val rank: Int,

    @SerializedName("score")
    val score: Double
)
