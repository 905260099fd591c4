/*
 * Wraps the nullable site data Gson reads from the "data" key.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class RecommendedOandOResponse(
        @SerializedName("data")
        val result: SiteData?
)
