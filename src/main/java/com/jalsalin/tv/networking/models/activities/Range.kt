/*
 * Gson range with a Long begin; end takes any JSON type or null.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Range(
    @SerializedName("begin")
    val begin: Long,
    @SerializedName("end")
    val end: Any?
)
