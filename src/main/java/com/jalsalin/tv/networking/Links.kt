/*
 * Holds the next-page link that Gson reads from a response's links object.
 */
package com.jalsalin.tv.networking

import com.google.gson.annotations.SerializedName

data class Links(
    @SerializedName("next")
    val next: String
)
