/*
 * Gson model built from a JSON object whose popular, featured and categories keys each map onto
 * their own nested model types.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class FeaturedPodcasts(
    @field:SerializedName("popular")
    val popular: Popular,
    @field:SerializedName("featured")
    val featured: Featured,
    @field:SerializedName("categories")
    val categories: List<Category>
)
