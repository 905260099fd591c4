/*
 * Holds one library content item as Gson reads it from JSON, with each property bound to the key
 * in its SerializedName annotation. The streams, feeds and social objects are parsed into the
 * for-you models. Because the class is Serializable, those nested types must be Serializable too
 * for Java serialization to work.
 */
package com.jalsalin.tv.networking.models.mylibrary

import com.google.gson.annotations.SerializedName
import com.jalsalin.tv.networking.models.foryou.ForYouFeedsModel
import com.jalsalin.tv.networking.models.foryou.ForYouSocialModel
import com.jalsalin.tv.networking.models.foryou.ForYouStreamsModel
import java.io.Serializable

/**
 * Gson builds this without calling the constructor, so a missing "score" leaves 0. contentType
 * comes from the "hitsStationType" key rather than a key of its own name.
 */
data class MyLibraryContentModel(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("imagePath") val imagePath: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("responseType") val responseType: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("score") val score: Int,
    @SerializedName("band") val band: String?,
    @SerializedName("freq") val freq: String?,
    @SerializedName("callLetters") val callLetters: String?,
    @SerializedName("streams") val streams: ForYouStreamsModel?,
    @SerializedName("feeds") val feeds: ForYouFeedsModel?,
    @SerializedName("social") val social: ForYouSocialModel?,
    @SerializedName("hitsStationType") val contentType: String?,
) : Serializable
