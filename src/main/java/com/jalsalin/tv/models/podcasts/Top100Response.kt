/*
 * Gson-mapped ranking payload holding a numeric id, a name and TopPodcast entries.
 */
package com.jalsalin.tv.models.podcasts

import com.google.gson.annotations.SerializedName

data class Top100Response(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("podcasts") val podcasts: List<TopPodcast>
)
