/*
 * Pairs a collection name with a facet name, both read as plain strings from JSON.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class PublishFacet (
    @SerializedName("collection") val collection : String,
    @SerializedName("facet") val facet : String
)
