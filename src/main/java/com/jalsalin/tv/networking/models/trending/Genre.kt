/*
 * Gson model of a genre; the @field target puts each SerializedName on the backing field, which is
 * where Gson reads the key names.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class Genre(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("sortIndex")
    val sortIndex: Int,
    @field:SerializedName("primary")
    val primary: Boolean
)
