/*
 * Wraps the JSON array under "tags" as a list of strings.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Target (
    @SerializedName("tags") val tags : List<String>
)
