/*
 * Gson reads the session, profile, country, account type and an optional oauths list into this
 * class.
 */
package com.jalsalin.tv.networking.models.login

import com.google.gson.annotations.SerializedName

/**
 * Only oauths is declared nullable, so a missing key leaves it null rather than empty.
 */
data class LoginData(
    @SerializedName("sessionId")
    val sessionId: String,
    @SerializedName("profileId")
    val profileId: String,
    @SerializedName("countryCode")
    val countryCode: String,
    @SerializedName("accountType")
    val accountType: String,
    @SerializedName("oauths")
    val oauths: List<Oauth>?
)
