/*
 * Carries one genre record read from JSON by Gson.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson matches each JSON key to the field of the same name.
 */
data class ForYouGenresModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("sortIndex")
    val sortIndex: Int,
    @SerializedName("primary")
    val primary: Boolean
):Serializable
