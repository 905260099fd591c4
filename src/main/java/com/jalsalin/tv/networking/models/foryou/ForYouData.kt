/*
 * Serializable Gson wrapper whose values field holds the list of ForYouValuesModel entries.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ForYouData(
    @SerializedName("values")
    val values: List<ForYouValuesModel>,
) : Serializable
