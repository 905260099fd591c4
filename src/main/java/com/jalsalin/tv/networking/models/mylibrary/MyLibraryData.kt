/*
 * Holds a parsed library result: the reported total and the hit records from "hits".
 */
package com.jalsalin.tv.networking.models.mylibrary

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MyLibraryData(
    @SerializedName("total") val total: Int,
    @SerializedName("hits") val hits: List<MyLibraryHitsModel>,
) : Serializable
