/*
 * Gson model holding the list of tag strings for a target.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Target(
    @SerializedName("tags")
    val tags: List<String>
)
