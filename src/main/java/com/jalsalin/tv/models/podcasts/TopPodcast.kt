/*
 * Holds one podcast entry, with Gson mapping each JSON key named in @SerializedName onto its
 * field.
 */
package com.jalsalin.tv.models.podcasts

import com.google.gson.annotations.SerializedName

data class TopPodcast(
    @SerializedName("description") val description: String?,
    @SerializedName("id") val id: Int,
    @SerializedName("imageUrl") val imageUrl: String,
    @SerializedName("isExternal") val isExternal: Boolean,
    @SerializedName("lastUpdated") val lastUpdated: Long,
    @SerializedName("slug") val slug: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("title") val title: String
)
