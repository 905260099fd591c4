/*
 * Gson reads a duration, a boolean status flag and a profileId into this class.
 */
package com.jalsalin.tv.networking.models.login

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "status" fills success, and profileId is an Int here but a String in LoginData.
 */
data class Status(
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("status")
    val success: Boolean,
    @SerializedName("profileId")
    val profileId: Int
)
