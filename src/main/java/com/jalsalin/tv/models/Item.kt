/*
 * Holds one Gson-parsed JSON record with keys pinned by @SerializedName, carrying only plain
 * values.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

/**
 * Data-class equality and copy cover all eight properties. Only description and subtitle accept
 * null.
 */
data class Item(
        @SerializedName("description")
        val description: String?,
        @SerializedName("id")
        val id: Int,
        @SerializedName("imageUrl")
        val imageUrl: String,
        @SerializedName("isExternal")
        val isExternal: Boolean,
        @SerializedName("lastUpdated")
        val lastUpdated: Long,
        @SerializedName("slug")
        val slug: String,
        @SerializedName("subtitle")
        val subtitle: String?,
        @SerializedName("title")
        val title: String
)
