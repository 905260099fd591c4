/*
 * Gson fills this card model from JSON, matching each key named in @SerializedName to a field,
 * with nested objects and lists for catalog, image metadata, link, range, publish facets and
 * targets.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Card(

    @field:SerializedName("background_color")
    val backgroundColor: String,

    @field:SerializedName("catalog")
    val catalog: Catalog,

    @field:SerializedName("countries")
    val countries: List<String>,

    @field:SerializedName("exclusion")
    val exclusion: List<Exclusion>,

    @field:SerializedName("img_meta")
    val imgMeta: ImgMeta,

    @field:SerializedName("important")
    val important: Boolean,

    @field:SerializedName("link")
    val link: Link,

    @field:SerializedName("position")
    val position: Int,

    @field:SerializedName("priority")
    val priority: Int,

    @field:SerializedName("publish_facets")
    val publishFacets: List<PublishFacet>,

    @field:SerializedName("range")
    val range: Range,

    @field:SerializedName("subtitle")
    val subtitle: String,

    @field:SerializedName("targets")
    val targets: List<Target>,

    @field:SerializedName("title")
    val title: String,

    @field:SerializedName("use_catalog_image")
    val useCatalogImage: Boolean,

    @field:SerializedName("id")
    val id: String,

    @field:SerializedName("img_uri")
    val imgUri: String
) {
    /**
     * Computed on every read from the first publish facet, so it depends on the order of
     * publishFacets; first() throws NoSuchElementException when that list is empty.
     */
    val facetName: String get() {
        return publishFacets.first().facet
    }
}
