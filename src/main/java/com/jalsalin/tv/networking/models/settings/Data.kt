/*
 * Holds the content object, the next level on the path to the blocks.
 */
package com.jalsalin.tv.networking.models.settings

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("content")
    val content: Content
)
