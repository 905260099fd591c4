/*
 * Gson fills the id, kind and name fields from matching JSON keys.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class Catalog(
        @SerializedName("id") val id: String,
        @SerializedName("kind") val kind: String,
        @SerializedName("name") val name: String
)
