/*
 * Gson-mapped, Serializable entry with a score, band, callLetters, freq, nested streams, genres,
 * feeds and social models, and a provider and logo that may be null.
 */
package com.jalsalin.tv.networking.models.foryou

import com.google.gson.annotations.SerializedName
import com.jalsalin.tv.utils.Helpers
import java.io.Serializable

data class ForYouContentModel(
    @SerializedName("score")
    val score: Int,
    @SerializedName("band")
    val band: String,
    @SerializedName("callLetters")
    val callLetters: String,
    @SerializedName("freq")
    val freq: String,
    @SerializedName("provider")
    val provider: String?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("streams")
    val streams: ForYouStreamsModel,
    @SerializedName("genres")
    val genres: List<ForYouGenresModel>,
    @SerializedName("feeds")
    val feeds: ForYouFeedsModel,
    @SerializedName("social")
    val social: ForYouSocialModel,
) : Serializable {
    /**
     * Hands the nullable provider to Helpers as is; the owned-and-operated answer comes entirely
     * from there.
     */
    fun isOwnedAndOperated() = Helpers.isProviderOwnedAndOperated(this.provider)
}
