/*
 * Carousel metadata read by Gson, with each field bound to the JSON key of the same name.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

data class CarouselMeta(
    @SerializedName("carouselType")
    val carouselType: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String
)
