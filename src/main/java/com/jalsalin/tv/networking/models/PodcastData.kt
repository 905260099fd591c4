/*
 * Serializable wrapper for an optional "data" list of PodcastDataModel entries.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PodcastData(
    @SerializedName("data")
    val data: List<PodcastDataModel>?
) : Serializable
