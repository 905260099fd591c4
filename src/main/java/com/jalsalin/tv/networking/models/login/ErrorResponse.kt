/*
 * Gson reads an error body's description, numeric codes and debug info into this class.
 */
package com.jalsalin.tv.networking.models.login

import com.google.gson.annotations.SerializedName

/**
 * Because debugInfo is typed Any, it accepts any JSON shape.
 */
data class ErrorResponse(
    @SerializedName("description")
    val description: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("debugInfo")
    val debugInfo: Any,
    @SerializedName("httpCode")
    val httpCode: Int
)
