/*
 * Gson model whose "default_podcasts" key maps to a list of strings.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class GeneralResult(
    @SerializedName("default_podcasts")
    val defaultPodcasts: List<String>
)
