/*
 * Outer wrapper whose nullable "site" key leads to SiteConfig, then to Config.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class SiteData(
    @SerializedName("site") val site: SiteConfig?
)
