/*
 * Fetches a podcast's episode list and its info record through Retrofit, each as an RxJava Single,
 * with session and profile headers defaulted to the shared constants.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.HOST_NAME_COUNTRY_CODE
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.SESSION_ID
import com.jalsalin.tv.networking.models.podcastDetails.PodcastDetails
import com.jalsalin.tv.networking.models.podcastDetails.PodcastInfo
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface PodcastRetrofitService {
    /**
     * podcastId is nullable in Kotlin, but Retrofit rejects a null path value with
     * IllegalArgumentException, so callers must supply one; limit is sent as a query parameter.
     */
    @GET("/api/v3/podcast/podcasts/{podcastId}/episodes")
    fun getPodcastDetails(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Header("X-hostName") hostname: String = HOST_NAME_COUNTRY_CODE,
        @Path("podcastId") podcastId: String?,
        @Query("limit") limit: Int
    ): Single<PodcastDetails>

    @GET("api/v3/podcast/podcasts/{podcastId}")
    fun getPodcastInfo(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Path("podcastId") podcastId: String?
    ): Single<PodcastInfo>
}
