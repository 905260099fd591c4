/*
 * Declares Retrofit endpoints that fetch recommendations: genre-based live stations, playlists and
 * podcasts from GraphQL queries, a podcast category, and artist-based custom stations. Each
 * returns a Single. Most parameters default to values from Constants or the model query objects,
 * so callers usually pass nothing or a single identifier.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.SESSION_ID
import com.jalsalin.tv.networking.models.ArtistRadioResponse
import com.jalsalin.tv.networking.models.PlaylistQuery
import com.jalsalin.tv.networking.models.RecommendedOandOResponse
import com.jalsalin.tv.networking.models.RecommendedPlaylistResponse
import com.jalsalin.tv.networking.models.RecommendedPodcastQuery
import com.jalsalin.tv.networking.models.RecommendedPodcastsResponse
import com.jalsalin.tv.networking.models.trending.PopularContentResponse
import com.jalsalin.tv.utils.Constants
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RecommendationsRetrofitService {

    /**
     * The defaults request 10 results starting at offset 0 for the genre ID taken from Constants.
     */
    @GET("/api/v2/recs/genre")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun recommendedLiveNonOOStations(
        @Query("genreId") genreId: String = Constants.Recommendations.NON_OO_GENRE_ID,
        @Query("limit") limit: Int = 10,
        @Query("offset") offset: Int = 0,
        @Query("template") template: String = "LRRM"
    ): Single<PopularContentResponse>

    /**
     * GraphQL over GET: the query text and its variables travel as URL-encoded query parameters to
     * an absolute URL that bypasses the base URL.
     */
    @GET("https://webapi.content.example/graphql")
    fun recommendedPlaylists(
        @Query("query") query: String = PlaylistQuery.QUERY,
        @Query("variables") variables: String = PlaylistQuery.SLUG
    ): Single<RecommendedPlaylistResponse>

    /**
     * The category ID defaults to the Constants value for the top-podcasts list, so a bare call
     * fetches that category.
     */
    @GET("/api/v3/podcast/categories/{id}")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun recommendedPodcasts(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Path("id") id: String = Constants.Recommendations.TOP_100_PODCASTS_ID
    ): Single<RecommendedPodcastsResponse>

    /**
     * This uses the same GraphQL host, but the query object is POSTed as the request body,
     * serialized by the configured converter.
     */
    @Headers("Accept: application/json")
    @POST("https://webapi.content.example/graphql")
    fun recommendedPodcastsFromLiveOO(@Body query: RecommendedPodcastQuery): Single<RecommendedOandOResponse>

    /**
     * amount defaults to 4. artistId is required and must be passed by name after the defaulted
     * parameters.
     */
    @GET("/api/v1/recs/getBestCustRadioStationsByArtist")
    fun recommendedArtistStations(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Query("amount") amount: Int = Constants.Recommendations.NUM_RECOMMENDATIONS,
        @Query("offset") offset: Int = 0,
        @Query("artistId") artistId: Int
    ): Single<ArtistRadioResponse>
}
