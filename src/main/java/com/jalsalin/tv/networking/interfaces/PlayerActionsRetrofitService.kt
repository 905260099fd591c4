/*
 * Declares Retrofit endpoints for playback actions: live track metadata, playback and stream-start
 * reports, listen registration, and saving or removing stations, playlists and podcast follows.
 * Each method returns an RxJava Single or Completable, so no request is made until subscription.
 * Session, profile and host values default to shared constants, which Kotlin evaluates on every
 * call. Callers pass the content identifiers, by name when they follow defaulted parameters.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.HOST_NAME_COUNTRY_CODE
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.SESSION_ID
import com.jalsalin.tv.networking.LiveMeta
import com.jalsalin.tv.networking.models.ReportBody
import com.jalsalin.tv.networking.models.ReportingResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PlayerActionsRetrofitService {

    /**
     * The absolute URL overrides the base URL, so this request goes to a separate host and carries
     * no session or profile headers.
     */
    @Headers("Accept: application/json")
    @GET("http://api2.metadata.example/api/v3/live-meta/stream/{stationId}/trackHistory")
    fun getLiveMeta(@Path("stationId") stationId: String): Single<LiveMeta>

    /**
     * Wrapping the body in Response exposes the HTTP status and error body, so a non-2xx reply
     * reaches the caller as a value instead of an error.
     */
    @Headers("Accept: application/json")
    @POST("/api/v3/playback/reporting")
    fun reportPlayback(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Body body: ReportBody
    ): Single<Response<ReportingResponse>>

    /**
     * Form-encoded, so the five fields travel in the POST body; playedFrom and parentId have no
     * default and must be given by name.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/api/v1/liveRadio/reportStreamStarted")
    fun reportHlsLiveStreamStarted(
        @Field("profileId") profileId: String = PROFILE_ID,
        @Field("sessionId") sessionId: String = SESSION_ID,
        @Field("host") hostname: String = HOST_NAME_COUNTRY_CODE,
        @Field("playedFrom") playedFrom: Int,
        @Field("parentId") parentId: String
    ): Completable

    /**
     * ownerProfileId defaults to PROFILE_ID, so unless another owner is given, the listen is
     * registered under the current profile.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/api/v1/liveRadio/{ownerProfileId}/{liveRadioStationId}/registerListen")
    fun registerListenForLiveRadio(
        @Field("profileId") profileId: String = PROFILE_ID,
        @Field("sessionId") sessionId: String = SESSION_ID,
        @Path("ownerProfileId") ownerProfileId: String = PROFILE_ID,
        @Path("liveRadioStationId") liveRadioStationId: String
    ): Completable

    /**
     * id fills the path and contentId the form body, and both are required; addToFavorites is sent
     * as true unless overridden.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/api/v2/playlists/{profileId}/{contentType}/{id}")
    fun saveLiveOrArtistRadio(
        @Header("X-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-User-ID") userId: String = PROFILE_ID,
        @Path("profileId") profileId: String = PROFILE_ID,
        @Path("contentType") contentType: String,
        @Path("id") id: String,
        @Field("addToFavorites") addToFavorites: Boolean = true,
        @Field("contentId") contentId: String,
        @Field("name") contentName: String
    ): Completable

    /**
     * Sends no body, because the path alone names the station; session and profile IDs go out
     * under two header-name pairs that default to the same constants.
     */
    @POST("/api/v2/profile/{profileId}/favorites/station/{stationType}/{contentId}/delete")
    fun deleteRadio(
        @Header("X-IHR-Session-ID") sessionIdHeader: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdHeader: String = PROFILE_ID,
        @Header("X-Session-Id") sessionId: String = SESSION_ID,
        @Header("X-User-Id") userId: String = PROFILE_ID,
        @Header("X-hostName") hostname: String = "androidtv.appliance",
        @Path("profileId") profileId: String = PROFILE_ID,
        @Path("stationType") radioType: String,
        @Path("contentId") radioId: String
    ): Completable

    /**
     * A PUT on the followers resource follows a playlist, and deletePlaylist sends DELETE to the
     * same resource. Without a leading slash, this path resolves against the base URL's path, not
     * the host root.
     */
    @Headers("Accept: application/json")
    @PUT("api/v3/collection/user/{playlistOwnerId}/collection/{collectionId}/followers")
    fun savePlaylist(
        @Header("X-IHR-Session-ID") sessionIdHeader: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdHeader: String = PROFILE_ID,
        @Path("playlistOwnerId") playlistOwnerId: String,
        @Path("collectionId") playlistId: String
    ): Completable

    /**
     * The parameter order differs from savePlaylist, with the collection ID before the owner ID,
     * so pass both by name.
     */
    @DELETE("/api/v3/collection/user/{ownerId}/collection/{collectionId}/followers")
    @Headers("Accept: application/json")
    fun deletePlaylist(
        @Header("X-IHR-Session-ID") sessionIdHeader: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdHeader: String = PROFILE_ID,
        @Header("X-Session-Id") sessionId: String = SESSION_ID,
        @Header("X-User-Id") userId: String = PROFILE_ID,
        @Header("X-hostName") hostname: String = "androidtv.appliance",
        @Path("collectionId") playlistId: String,
        @Path("ownerId") playlistOwnerId: String
    ): Completable

    @Headers("Accept: application/json")
    @PUT("/api/v3/podcast/follows/{podcastId}")
    fun followPodcast(
        @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
        @Path("podcastId") podcastId: String
    ): Completable

    @DELETE("/api/v3/podcast/follows/{podcastId}")
    @Headers("Accept: application/json")
    fun unfollowPodcast(
        @Header("X-IHR-Session-ID") sessionIdHeader: String = SESSION_ID,
        @Header("X-IHR-Profile-ID") profileIdHeader: String = PROFILE_ID,
        @Header("X-Session-Id") sessionId: String = SESSION_ID,
        @Header("X-User-Id") userId: String = PROFILE_ID,
        @Header("X-hostName") hostname: String = "androidtv.appliance",
        @Path("podcastId") podcastId: String
    ): Completable
}
