/*
 * Gson model for the catalog a card references, holding its id, kind and name.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Catalog(

    @field:SerializedName("id")
    val id: String,

    @field:SerializedName("kind")
    val kind: String,

    @field:SerializedName("name")
    val name: String
)
