/*
 * Gson model wrapping an optional "general" section that holds a GeneralResult.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class InnerConfig(
    @SerializedName("general")
    val general: GeneralResult?
)
