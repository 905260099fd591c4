/*
 * Image metadata from JSON; Gson reads untyped ops entries as maps, lists, strings, doubles or
 * booleans.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

data class ImgMeta(
    @SerializedName("base_id") val baseId: String,
    @SerializedName("bucket") val bucket: String,
    @SerializedName("ops") val ops: List<Any>
)
