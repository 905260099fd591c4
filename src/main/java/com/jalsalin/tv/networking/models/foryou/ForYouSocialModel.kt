/*
 * Carries a pair of social link strings read from JSON by Gson.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ForYouSocialModel(
    @SerializedName("twitter")
    val twitter: String,
    @SerializedName("facebook")
    val facebook: String
):Serializable
