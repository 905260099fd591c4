/*
 * Describes one market parsed by Gson: its name, its id, a sort position and its location given as
 * city, state and country, each with a numeric id.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

/**
 * Each annotation repeats its property's own name, so JSON keys and Kotlin names match one to one.
 */
data class Market(
    @SerializedName("name")
    val name: String,
    @SerializedName("marketId")
    val marketId: String,
    @SerializedName("sortIndex")
    val sortIndex: Int,
    @SerializedName("city")
    val city: String,
    @SerializedName("stateId")
    val stateId: Int,
    @SerializedName("stateAbbreviation")
    val stateAbbreviation: String,
    @SerializedName("cityId")
    val cityId: Int,
    @SerializedName("country")
    val country: String,
    @SerializedName("countryId")
    val countryId: Int,
    @SerializedName("primary")
    val primary: Boolean,
    @SerializedName("origin")
    val origin: Boolean
)
