package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

/**
 * Gson model for one live station result; id is numeric, like the best match id.
 */
data class Station(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("imageUrl") val imageUrl: String
)
