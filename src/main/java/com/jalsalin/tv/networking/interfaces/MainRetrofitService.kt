/*
 * Declares the Retrofit endpoints the app calls for location config, podcasts, radio, playlists,
 * collections, playback streams, track metadata and recommendations. Each method returns an RxJava
 * Single, so nothing is sent until it is subscribed, and it then emits one parsed body or an
 * error. Most identity values default to the top-level SESSION_ID, PROFILE_ID,
 * HOST_NAME_COUNTRY_CODE and COUNTRY_CODE. Kotlin evaluates these default expressions at each
 * call, so a request carries whatever those names hold at that moment. Paths begin with "/", so
 * Retrofit resolves them from the host root and drops any path in the base URL.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.HOST_NAME_COUNTRY_CODE
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.SESSION_ID
import com.jalsalin.tv.models.PlaylistResponse
import com.jalsalin.tv.models.PodcastRecommendationsResponse
import com.jalsalin.tv.models.podcasts.Top100Response
import com.jalsalin.tv.networking.models.ConfigData
import com.jalsalin.tv.networking.models.PodcastData
import com.jalsalin.tv.networking.models.RadioData
import com.jalsalin.tv.networking.models.RecentlyPlayedPlaylistData
import com.jalsalin.tv.networking.models.RecentlyPlayedPodcast
import com.jalsalin.tv.networking.models.SavedPlaylistData
import com.jalsalin.tv.networking.models.SavedPlaylistDataModel
import com.jalsalin.tv.networking.models.StationResponse
import com.jalsalin.tv.networking.models.StreamResponse
import com.jalsalin.tv.networking.models.StreamsBodyModel
import com.jalsalin.tv.networking.models.foryou.ForYouData
import com.jalsalin.tv.networking.models.mylibrary.MyLibraryData
import com.jalsalin.tv.networking.models.stream.LiveRadioStreamResponse
import com.jalsalin.tv.search.Results
import com.jalsalin.tv.utils.Constants

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations. Arguments are matched to
 * URL, header and query slots by their annotations, not by their position.
 */
interface MainRetrofitService {
    /**
     * Sends no identity headers, only the fixed hostname and version query values.
     */
    @GET("/api/v3/locationConfig")
    @Headers("Accept: application/json")
    fun getData(
        @Query("hostname") hostname: String = "androidtv.appliance",
        @Query("version") version: String = "2.0.0"
    ): Single<ConfigData>

    /**
     * Calling getCountryConfigData with no arguments resolves to this overload, because the other
     * overload has no default for email.
     */
    @GET("/api/v3/locationConfig")
    @Headers("Accept: application/json")
    fun getCountryConfigData(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Query("hostname") hostname: String = "androidtv.appliance",
        @Query("version") version: String = "2.0.0"
    ): Single<ConfigData>

    /**
     * The only place email is sent. A caller reaches this overload by passing email, usually as a
     * named argument since it sits after defaulted parameters.
     */
    @GET("/api/v3/locationConfig")
    @Headers("Accept: application/json")
    fun getCountryConfigData(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Query("email") email: String,
        @Query("hostname") hostname: String = "androidtv.appliance",
        @Query("version") version: String = "2.0.0"
    ):Single<ConfigData>

    /**
     * The category number is fixed in the path. Requests carrying the SHOULD-CACHE:1 header differ
     * from the others only by that extra static header. Retrofit adds it as written and gives it
     * no meaning of its own.
     */
    @GET("/api/v3/podcast/categories/132")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun getTop100Podcasts(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID): Single<Top100Response>

    /**
     * The limit query defaults to a shared constant, so changing
     * Constants.Api.FOLLOWED_PODCASTS_LIMIT changes every call that omits it.
     */
    @GET("/api/v3/podcast/follows")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun getFollowedPodcasts(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Query("limit") limit: Int = Constants.Api.FOLLOWED_PODCASTS_LIMIT): Single<PodcastData>

    /**
     * Has no query parameters, so its result depends only on the two identity headers.
     */
    @GET("/api/v3/podcast/directory")
    @Headers("Accept: application/json")
    fun getRecentlyPlayedPodcasts(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID
    ): Single<RecentlyPlayedPodcast>


    /**
     * Shares its endpoint with getRecentlyPlayedPlaylists and getPlaylists. The server tells them
     * apart only by their query values, here stationTypes "LIVE,RADIO" and no campaignId. The same
     * session and profile values go under two header name pairs.
     */
    @GET("/api/v2/playlists/{profileId}")
    @Headers("Accept: application/json")
    fun getRecentlyPlayedRadio(
        @Path("profileId") profileId: String = PROFILE_ID,
        @Header("X-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-User-ID") userId: String = PROFILE_ID,
        @Header("X-IHR-Session-ID") sessionIdSecond: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdSecond: String = PROFILE_ID,
        @Query("stationTypes") stationTypes: String = "LIVE,RADIO",
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = Constants.Api.RECENT_PLAYED_LIMIT,
        @Query("sortBy") sortBy: String = "LAST_PLAYED"
    ): Single<MyLibraryData>

    /**
     * Differs from getRecentlyPlayedRadio by adding campaignId and asking for stationTypes
     * "COLLECTION". Its body is read into RecentlyPlayedPlaylistData instead.
     */
    @GET("/api/v2/playlists/{profileId}")
    @Headers("Accept: application/json")
    fun getRecentlyPlayedPlaylists(
        @Path("profileId") profileId: String = PROFILE_ID,
        @Header("X-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-User-ID") userId: String = PROFILE_ID,
        @Header("X-IHR-Session-ID") sessionIdSecond: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdSecond: String = PROFILE_ID,
        @Query("campaignId") campaignId: String = "playlist_collections",
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = Constants.Api.RECENT_PLAYED_LIMIT,
        @Query("stationTypes") stationTypes: String = "COLLECTION",
        @Query("sortBy") sortBy: String = "LAST_PLAYED"
    ): Single<RecentlyPlayedPlaylistData>

    /**
     * Like getRecentlyPlayedPlaylists but sends no stationTypes query and uses PLAYLIST_LIMIT.
     * Editing the defaults of one of these three methods does not affect the others.
     */
    @GET("/api/v2/playlists/{profileId}")
    @Headers("Accept: application/json")
    fun getPlaylists(
        @Path("profileId") profileId: String = PROFILE_ID,
        @Header("X-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-User-ID") userId: String = PROFILE_ID,
        @Header("X-IHR-Session-ID") sessionIdSecond: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdSecond: String = PROFILE_ID,
        @Query("campaignId") campaignId: String = "playlist_collections",
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = Constants.Api.PLAYLIST_LIMIT,
        @Query("sortBy") sortBy: String = "LAST_PLAYED"
    ): Single<PlaylistResponse>

    /**
     * The limit is a literal 200 rather than a Constants.Api value. Raising a shared limit
     * constant therefore leaves this call unchanged.
     */
    @GET("/api/v3/collection/user/{profileId}/collection")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun getSavedPlaylists(
        @Path("profileId") profileId: String = PROFILE_ID ,
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdSecond: String = PROFILE_ID,
        @Query("status") status: String = "published",
        @Query("includeIds") includeIds: Boolean = true,
        @Query("limit") limit: Int = 200
    ): Single<SavedPlaylistData>

    /**
     * ownerId and collectionId have no defaults and must be supplied. For example, owner "o" and
     * collection "c" produce /api/v3/collection/user/o/collection/c.
     */
    @GET("/api/v3/collection/user/{playlistOwnerId}/collection/{collectionId}")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun getCollectionFromId(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdSecond: String = PROFILE_ID,
        @Path("playlistOwnerId") ownerId: String,
        @Path("collectionId") collectionId: String,
        @Query("includeIds") includeIds: Boolean = true,
        @Query("status") status: String = "published"
    ): Single <SavedPlaylistDataModel>

    /**
     * Uses the v2 profile path and the same doubled identity headers as the playlist calls. The
     * trailing comma after limit is legal Kotlin.
     */
    @GET("/api/v2/profile/{profileId}/favorites")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun getSavedRadio(
        @Path("profileId") profileId: String = PROFILE_ID,
        @Header("X-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-User-ID") userId: String = PROFILE_ID,
        @Header("X-IHR-Session-ID") sessionIdSecond: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdSecond: String = PROFILE_ID,
        @Query("hardFill") hardFill: Int = 0,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = Constants.Api.SAVED_RADIO_LIMIT,
    ): Single<RadioData>

    /**
     * The only call with no Accept header and no identity values. The request is built from
     * stationId alone.
     */
    @GET("/api/v2/content/liveStations/{stationId}")
    fun getLiveRadioStream(
        @Path("stationId") stationId: String,
    ): Single<LiveRadioStreamResponse>

    /**
     * A POST with no body, where all data travels in the path and headers. Path slots are filled
     * by name, so profile "p", type "t" and station "s" give /api/v2/playlists/p/t/s despite the
     * parameter order.
     */
    @Headers("Accept: application/json")
    @POST("/api/v2/playlists/{profileId}/{type}/{stationId}")
    fun getStation(
        @Header("X-Session-Id") sessionId: String = SESSION_ID,
        @Header("X-User-Id") userId: String = PROFILE_ID,
        @Header("X-hostName") hostName: String = HOST_NAME_COUNTRY_CODE,
        @Path("profileId") profileId: String = PROFILE_ID,
        @Path("stationId") stationId: String,
        @Path("type") type: String
    ): Single<StationResponse>

    /**
     * The converter factory configured on the Retrofit instance serializes StreamsBodyModel into
     * the request body. countryCode is sent as a query value alongside the hostName header.
     */
    @Headers("Accept: application/json")
    @POST("/api/v2/playback/streams")
    fun getPlaybackStream(
        @Body body: StreamsBodyModel,
        @Header("X-hostName") hostName: String = HOST_NAME_COUNTRY_CODE,
        @Header("X-Session-Id") sessionId: String = SESSION_ID,
        @Header("X-User-Id") userId: String = PROFILE_ID,
        @Query ("countryCode") countryCode: String = COUNTRY_CODE
    ):Single<StreamResponse>

    /**
     * tracksIds is placed into one path segment. Retrofit percent-encodes it, since encoded is not
     * set.
     */
    @GET("/api/v3/catalog/tracks/{trackIds}")
    @Headers("Accept: application/json")
    fun getPlaylistMetadata(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Path("trackIds") tracksIds: String,
    ) : Single<Results>

    /**
     * User, session and host values are sent here as query parameters, not headers, even though
     * their names match header names used elsewhere.
     */
    @GET("/api/v2/recs/{profileId}")
    @Headers("Accept: application/json", "SHOULD-CACHE:1")
    fun getForYouData(
        @Path("profileId") profileId: String = PROFILE_ID ,
        @Query("X-User-Id") profileIdSecond: String = PROFILE_ID,
        @Query("X-Session-Id") sessionId: String = SESSION_ID,
        @Query("X-hostName") hostName : String = HOST_NAME_COUNTRY_CODE,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = Constants.Api.FOR_YOU_LIMIT
    ) : Single<ForYouData>

    /**
     * Sends only the two identity headers, with no paging or limit parameters.
     */
    @GET("/api/v3/recs/podcastRecs")
    @Headers("Accept: application/json")
    fun getRecommendedPodcasts(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID
    ): Single<PodcastRecommendationsResponse>

}
