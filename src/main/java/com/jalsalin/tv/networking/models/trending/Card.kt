/*
 * Holds one trending card parsed from JSON, combining display text, colour, image fields, ordering
 * numbers and nested Catalog, Link and Range objects with targeting lists.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each property from the snake_case JSON key named in its SerializedName, so renaming a
 * Kotlin property keeps parsing intact, but editing an annotation string changes which key is
 * read.
 */
data class Card(
    @SerializedName("background_color")
    val backgroundColor: String,
    @SerializedName("catalog")
    val catalog: Catalog,
    @SerializedName("countries")
    val countries: List<String>,
    @SerializedName("exclusion")
    val exclusion: List<Exclusion>,
    @SerializedName("img_meta")
    val imgMeta: ImgMeta,
    @SerializedName("important")
    val important: Boolean,
    @SerializedName("link")
    val link: Link,
    @SerializedName("position")
    val position: Int,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("publish_facets")
    val publishFacets: List<PublishFacet>,
    @SerializedName("range")
    val range: Range,
    @SerializedName("subtitle")
    val subtitle: String,
    @SerializedName("targets")
    val targets: List<Target>,
    @SerializedName("title")
    val title: String,
    @SerializedName("use_catalog_image")
    val useCatalogImage: Boolean,
    @SerializedName("id")
    val id: String,
    @SerializedName("img_uri")
    val imgUri: String
)
