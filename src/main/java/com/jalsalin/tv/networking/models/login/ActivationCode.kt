/*
 * Gson fills this pair from the JSON keys "code" and "duration".
 */
package com.jalsalin.tv.networking.models.login

import com.google.gson.annotations.SerializedName

data class ActivationCode(
    @SerializedName("code")
    val code: String,
    @SerializedName("duration")
    val duration: Int
)
