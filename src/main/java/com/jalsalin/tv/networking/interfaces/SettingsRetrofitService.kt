/*
 * Declares the Retrofit calls for saving and reading profile preferences and for fetching policy
 * documents, each returning an RxJava Single. Profile calls fall back to the PROFILE_ID and
 * SESSION_ID constants when no ids are passed. The two policy calls take a full URL instead of a
 * fixed path.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.SESSION_ID
import com.jalsalin.tv.networking.models.profile.Profile
import com.jalsalin.tv.networking.models.settings.Policy

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit Settings and preferences services.
 *
 */
interface SettingsRetrofitService {

    /**
     * Sends one preference per call, as a single name_1/value_1 form pair, and answers with the
     * updated Profile.
     */
    @FormUrlEncoded
    @POST("/api/v1/profile/savePreferences")
    fun savePreferences(@Field("profileId") profileId: String = PROFILE_ID,
                        @Field("sessionId") sessionId: String = SESSION_ID,
                        @Field("name_1") name: String,
                        @Field("value_1") value: String): Single<Profile>

    /**
     * By default the same PROFILE_ID fills both the path owner and the profileId query, and
     * includePreferences is true.
     */
    @GET("/api/v1/profile/{ownerProfileId}/getProfile")
    fun getProfileWithPreferences(@Path("ownerProfileId") ownerProfileId: String = PROFILE_ID,
                                  @Query("profileId") profileId: String = PROFILE_ID,
                                  @Query("sessionId") sessionId: String = SESSION_ID,
                                  @Query("includePreferences") includePreferences: Boolean = true):
            Single<Profile>

    @GET
    fun getTermsOfUse(@Url termsUrl: String): Single<Policy>

    @GET
    fun getPrivacyPolicy(@Url privacyUrl: String): Single<Policy>

}
