/*
 * Models one library hit, parsed by Gson from JSON keys of the same names. The dates stay raw Long
 * values, with no unit conversion, and the hit's content items sit in a nested list.
 */
package com.jalsalin.tv.networking.models.mylibrary

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MyLibraryHitsModel(
    @SerializedName("id") val id: String?,
    @SerializedName("lastPlayedDate") val lastPlayedDate: Long?,
    @SerializedName("registeredDate") val registeredDate: Long?,
    @SerializedName("lastModifiedDate") val lastModifiedDate: Long?,
    @SerializedName("stationType") val stationType: String?,
    @SerializedName("playCount") val playCount: Int,
    @SerializedName("content") val content: List<MyLibraryContentModel>,
) : Serializable
