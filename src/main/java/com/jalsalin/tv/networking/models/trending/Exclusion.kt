/*
 * Holds a Card's exclusion tags, which Gson parses untyped into List<Any>.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Exclusion(
    @SerializedName("tags")
    val tags: List<Any>
)
