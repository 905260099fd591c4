/*
 * Gson model pairing a page of polled track entries with its next-page links.
 */
package com.jalsalin.tv.networking

import com.google.gson.annotations.SerializedName

data class LiveMeta(
    @SerializedName("data")
    val data: List<PollingData>,
    @SerializedName("links")
    val links: Links
)
