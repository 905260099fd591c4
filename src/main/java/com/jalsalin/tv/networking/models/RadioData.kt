/*
 * Wraps the JSON list under "values" as a list of radio entries.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RadioData(
    @SerializedName("values")
    val values: List<RadioValuesModel>
) : Serializable
