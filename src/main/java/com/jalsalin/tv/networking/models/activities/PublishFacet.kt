/*
 * Gson-mapped pair naming a collection and a facet, both plain strings.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class PublishFacet(
    @SerializedName("collection")
    val collection: String,
    @SerializedName("facet")
    val facet: String
)
