/*
 * Holds app configuration read from JSON: the API URL, the feature flags and an optional terminal
 * id.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, which also needs the nested FeatureFlagsModel to be Serializable.
 */
data class ConfigModel(
    @SerializedName("apiUrl") val apiUrl : String,
    @SerializedName("featureFlags") val featureFlags : FeatureFlagsModel,
    @SerializedName("terminalId") val terminalId : Int?
) : Serializable
