/*
 * Lists on/off switches, one per app feature, read from JSON and held inside ConfigModel.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each flag maps to the JSON key of the same name. Being Serializable lets the ConfigModel that
 * holds it be serialized whole. Each flag is a non-null Boolean, so the model has no third unset
 * state.
 */
data class FeatureFlagsModel(
    @SerializedName("artistRadio") val artistRadio : Boolean,
    @SerializedName("playlistRadio") val playlistRadio : Boolean,
    @SerializedName("customRadio") val customRadio : Boolean,
    @SerializedName("extrasNav") val extrasNav : Boolean,
    @SerializedName("forYou") val forYou : Boolean,
    @SerializedName("liveRadio") val liveRadio : Boolean,
    @SerializedName("liveRadioCountryNav") val liveRadioCountryNav : Boolean,
    @SerializedName("ondemand") val ondemand : Boolean,
    @SerializedName("perfectFor") val perfectFor : Boolean,
    @SerializedName("podcasts") val podcasts : Boolean,
    @SerializedName("subscription") val subscription : Boolean
) : Serializable
