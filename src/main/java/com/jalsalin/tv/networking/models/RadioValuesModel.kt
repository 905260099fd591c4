/*
 * Describes one radio station entry from JSON, read by Gson into typed fields, with the thumbs-up
 * and thumbs-down lists kept as integer lists and both dates as Long values.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Most text fields are nullable so their keys may be absent; userStationId and radioId carry no
 * annotation, so Gson binds them by their field names.
 */
data class RadioValuesModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("artistSeed")
    val artistSeed: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("playCount")
    val playCount: Int,
    @SerializedName("presetId")
    val presetId: String?,
    @SerializedName("lastModifiedDate")
    val lastModifiedDate: Long,
    @SerializedName("registeredDate")
    val registeredDate: Long,
    @SerializedName("favorite")
    val favorite: Boolean,
    @SerializedName("stationType")
    val stationType: String?,
    @SerializedName("thumbsUpElements")
    val thumbsUpElements: List<Int>,
    @SerializedName("thumbsDownElements")
    val thumbsDownElements: List<Int>,
    val userStationId: String,
    val radioId: String
) : Serializable
