/*
 * A content record mapped by Gson from JSON keys. Description and streams are declared nullable,
 * so they can be absent. The remaining fields are typed as non-null, and roviImages holds a list
 * of image strings.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class Content(
        @SerializedName("id")
        val id: Int,
        @SerializedName("description")
        val description: String?,
        @SerializedName("streams")
        val streams: Streams?,
        @SerializedName("imagePath")
        val imagePath: String,
        @SerializedName("logo")
        val logo: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("responseType")
        val responseType: String,
        @SerializedName("roviImages")
        val roviImages: List<String>
)
