/*
 * Describes one trending station hit as Gson maps it from JSON, with each key named in
 * SerializedName filling the matching read-only property and Streams, Feeds, Market and Genre
 * nesting further objects. The one derived value is worked out from provider by Helpers.
 */
package com.jalsalin.tv.networking.models.trending

import com.google.gson.annotations.SerializedName
import com.jalsalin.tv.utils.Helpers

/**
 * As a data class, equality, hashCode and copy cover every constructor property, including the
 * nested lists.
 */
data class Hit(
    @SerializedName("id") val id: Int,
    @SerializedName("score") val score: Double,
    @SerializedName("name") val name: String,
    @SerializedName("responseType") val responseType: String,
    @SerializedName("description") val description: String,
    @SerializedName("band") val band: String,
    @SerializedName("callLetters") val callLetters: String,
    @SerializedName("logo") val logo: String,
    @SerializedName("freq") val freq: String,
    @SerializedName("countries") val countries: String,
    @SerializedName("streams") val streams: Streams,
    @SerializedName("isActive") val isActive: Boolean,
    @SerializedName("modified") val modified: String,
    @SerializedName("markets") val markets: List<Market>,
    @SerializedName("genres") val genres: List<Genre>,
    @SerializedName("esid") val esid: String,
    @SerializedName("feeds") val feeds: Feeds,
    @SerializedName("format") val format: String,
    @SerializedName("provider") val provider: String,
    @SerializedName("rds") val rds: String,
    @SerializedName("website") val website: String,
    @SerializedName("callLetterAlias") val callLetterAlias: String,
    @SerializedName("callLetterRoyalty") val callLetterRoyalty: String,
    @SerializedName("fccFacilityId") val fccFacilityId: String
) {
    /**
     * Has no backing field and is recomputed on each read, so Gson neither fills nor writes it and
     * equals ignores it.
     */
    val isOwnedAndOperated: Boolean
        get() = Helpers.isProviderOwnedAndOperated(provider)
}
