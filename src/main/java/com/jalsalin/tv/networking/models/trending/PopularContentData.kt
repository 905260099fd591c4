/*
 * Carries one popular item decoded from JSON by Gson, each property read from the key named in its
 * SerializedName annotation.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

/**
 * roviImages arrives as a JSON array of strings, not a single path.
 */
data class PopularContentData (
    @SerializedName("id") val id : Int,
    @SerializedName("imagePath") val imagePath : String,
    @SerializedName("logo") val logo : String,
    @SerializedName("name") val name : String,
    @SerializedName("responseType") val responseType : String,
    @SerializedName("roviImages") val roviImages : List<String>
)
