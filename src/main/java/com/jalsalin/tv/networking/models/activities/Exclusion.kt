/*
 * Gson model for a card exclusion; tags are parsed as untyped values.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Exclusion(

    @field:SerializedName("tags")
    val tags: List<Any>
)
