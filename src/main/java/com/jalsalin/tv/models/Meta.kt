/*
 * Holds one content reference: its id, its type and its last-modified time, read by Gson from the
 * named JSON fields.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("contentId")
    val contentId: String,
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("lastModified")
    val lastModified: Long
)
