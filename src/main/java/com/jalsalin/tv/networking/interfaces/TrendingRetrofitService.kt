/*
 * Declares the Retrofit GET calls for the directory, playlist, artist, live-station and podcast
 * listings, each wrapped in an RxJava Single. Every method here carries the SHOULD-CACHE:1 request
 * header. Some calls use fixed paths with query parameters, while the others take a complete URL
 * through @Url.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.networking.models.trending.AusPodcasts
import com.jalsalin.tv.networking.models.trending.FeaturedPlaylist
import com.jalsalin.tv.networking.models.trending.FeaturedPodcasts
import com.jalsalin.tv.networking.models.trending.LiveStation
import com.jalsalin.tv.networking.models.trending.PopularContentResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit service for trending.
 *
 */
interface TrendingRetrofitService {

    /**
     * Takes no arguments, so every call requests the same directory path.
     */
    @GET("/api/v3/podcast/directory")
    @Headers("SHOULD-CACHE:1")
    fun getFeaturedPodcasts(): Single<FeaturedPodcasts>

    /**
     * The caller supplies the whole playlist URL, which overrides the service base URL.
     */
    @GET
    @Headers("SHOULD-CACHE:1")
    fun getFeaturedPlaylists(@Url url: String): Single<FeaturedPlaylist>

    /**
     * Pages through genre results with limit and offset and explicitly asks for a JSON response.
     * The template string is passed on unchanged.
     */
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    @GET("/api/v2/recs/genre")
    fun getPopularArtists(@Query("genreId") genreId: Int,
                          @Query("limit") limit: Int,
                          @Query("offset") offset: Int,
                          @Query("template") template: String):
            Single<PopularContentResponse>

    /**
     * Retrofit writes allMarkets into the query as the text true or false, alongside the genre and
     * paging values.
     */
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    @GET("/api/v2/content/liveStations")
    fun getLiveStations(@Query("allMarkets") allMarkets: Boolean,
                        @Query("genreId") genreId: Int,
                        @Query("limit") limit: Int,
                        @Query("offset") offset: Int): Single<LiveStation>

    /**
     * Uses a caller-built URL, like the featured playlist call.
     */
    @Headers("SHOULD-CACHE:1")
    @GET
    fun getAuNzPodcasts(@Url podcastUrl: String): Single<AusPodcasts>
}
