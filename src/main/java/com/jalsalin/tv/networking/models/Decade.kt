/*
 * Pairs a Catalog with the image URI read from JSON key img_uri.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class Decade(
    @SerializedName("catalog") val catalog: Catalog,
    @SerializedName("img_uri") val imgUri: String

)
