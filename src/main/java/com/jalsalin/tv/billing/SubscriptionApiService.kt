/*
 * Declares the Retrofit endpoints that report store purchases to the subscription backend, sync
 * existing Amazon and Google purchases, cancel Amazon subscriptions and reset a profile's
 * subscriptions. Every method returns a Completable, so a caller learns only whether the request
 * succeeded or failed, and no response body is read. Each call sends the profile and session as
 * the X-IHR-Profile-ID and X-IHR-Session-ID headers. When a Kotlin caller leaves those arguments
 * out, PROFILE_ID and SESSION_ID are read at the moment of the call.
 */
package com.jalsalin.tv.billing

import com.google.gson.JsonObject
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.SESSION_ID
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Both purchase methods add upsellFrom, upsellVersion and campaign as query parameters; these have
 * no defaults and must always be passed, while sync, cancel and reset take no query parameters.
 * syncGoogleSubscriptions takes its body after the two headers, unlike the others, so callers
 * should pass the body by name. resetSubscriptions sends the profile id twice, in the path and in
 * a header, through two separate parameters that both default to PROFILE_ID.
 */
interface SubscriptionApiService {
    /**
     *
     * new amazon Iap purchase API request
     */

    @POST("api/v3/subscription/external/amazon")
    @JvmSuppressWildcards
    fun updateAmazonSubscription(@Body purchase: JsonObject,
                                 @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
                                 @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
                                 @Query("upsellFrom") upsellFrom: String,
                                 @Query("upsellVersion") upsellVersion: String,
                                 @Query("campaign") campaign: String): Completable

    /**
     *
     * new google Iap purchase API request
     */

    @POST("api/v3/subscription/external/google")
    @JvmSuppressWildcards
    fun updateGoogleSubscription(@Body purchase: JsonObject,
                                 @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
                                 @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
                                 @Query("upsellFrom") upsellFrom: String,
                                 @Query("upsellVersion") upsellVersion: String,
                                 @Query("campaign") campaign: String): Completable


    /**
     *
     * Sync amazon Iap purchases API request
     */

    @POST("api/v3/subscription/external/amazon/sync")
    @JvmSuppressWildcards
    fun syncAmazonSubscriptions(@Body purchaseList: JsonObject,
                                @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
                                @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID): Completable


    /**
     *
     * Sync google active subscriptions API request
     */

    @POST("api/v3/subscription/external/google/sync")
    @JvmSuppressWildcards
    fun syncGoogleSubscriptions(@Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
                                @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID,
                                @Body purchaseList: JsonObject): Completable


    /**
     *
     * Cancel subscriptions API request
     */

    @PUT("api/v3/subscription/external/amazon/cancel")
    @JvmSuppressWildcards
    fun cancelAmazonSubscriptions(@Body purchaseList: JsonObject,
                                  @Header("X-IHR-Profile-ID") profileId: String = PROFILE_ID,
                                  @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID): Completable

    /**
     *
     * Reset subscriptions and entitlements API request
     */

    @DELETE("internal/api/v3/subscription/subscriptions/{profileId}")
    @JvmSuppressWildcards
    fun resetSubscriptions(@Path("profileId") profileId: String = PROFILE_ID,
                           @Header("X-IHR-Profile-ID") id: String = PROFILE_ID,
                           @Header("X-IHR-Session-ID") sessionId: String = SESSION_ID): Completable
}
