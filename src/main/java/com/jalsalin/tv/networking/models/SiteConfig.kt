/*
 * Wraps an optional Config that is read from the JSON "config" key.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class SiteConfig(
    @SerializedName("config") val config: Config?
)
