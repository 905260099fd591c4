/*
 * Gson model for a card's image metadata: base id, bucket and an untyped ops list.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class ImgMeta(

    @field:SerializedName("base_id")
    val baseId: String,

    @field:SerializedName("bucket")
    val bucket: String,

    @field:SerializedName("ops")
    val ops: List<Any>
)
