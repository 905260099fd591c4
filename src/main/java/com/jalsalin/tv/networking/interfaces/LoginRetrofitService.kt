/*
 * Declares the Retrofit endpoints for account access on this device: anonymous login,
 * activation-code lookup and status check, third-party login, and device profile removal. Both
 * login calls decode the response into LoginData, while profile removal reports only success or
 * failure.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.HOST_NAME_COUNTRY_CODE
import com.jalsalin.tv.networking.models.login.ActivationCode
import com.jalsalin.tv.networking.models.login.LoginData
import com.jalsalin.tv.networking.models.login.Status

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginRetrofitService {

    @Headers(
        "Content-Type: application/x-www-form-urlencoded",
        "Accept: application/json"
    )
    /**
     * The token fields and host have defaults but come first, so callers can skip them only by
     * passing the later arguments by name.
     */
    @FormUrlEncoded
    @POST("/api/v1/account/loginOrCreateOauthUser")
    fun anonymousLogin(
        @Field("accessToken") accessToken: String = "anon",
        @Field("accessTokenType") accessTokenType: String = "anon",
        @Field("host") host: String = HOST_NAME_COUNTRY_CODE,
        @Field("deviceId") deviceId: Int,
        @Field("deviceName") deviceName: String,
        @Field("appInstallTime") appInstallTime: String,
        @Field("oauthoverride") oauthoverride: Boolean,
        @Field("oauthUuid") oauthUuid: String
    ): Single<LoginData>

    /**
     * A Completable carries no body, so callers learn only whether the request succeeded;
     * deviceType falls back to the same host constant.
     */
    @FormUrlEncoded
    @POST("/api/v1/profile/removeDeviceProfile")
    fun removeDeivceProfile(
        @Field("uuid") externalUuid: String,
        @Field("sessionId") sessionId: String,
        @Field("profileId") profileId: String,
        @Field("deviceType") deviceType: String = HOST_NAME_COUNTRY_CODE
    ): Completable

    @GET("/api/v1/account/getCode")
    fun getActivationCode(
        @Query("deviceType") deviceType : String = HOST_NAME_COUNTRY_CODE,
        @Query("externalUuid") externalUuid: String,
    ) : Single<ActivationCode>

    /**
     * Both values go as URL query parameters on a GET, and neither has a default.
     */
    @GET("/api/v1/account/getStatus")
    fun getStatus(
        @Query("code") code: String,
        @Query("externalUuid") externalUuid: String,
    ) : Single<Status>

    /**
     * The caller computes timeStamp and hash; deviceType and host both default to
     * HOST_NAME_COUNTRY_CODE, and deviceName defaults to "androidtv".
     */
    @FormUrlEncoded
    @POST("/api/v1/account/login3rdParty")
    fun login3rdParty(
        @Field("externalUuid") externalUuid: String,
        @Field("deviceType") deviceType: String = HOST_NAME_COUNTRY_CODE,
        @Field("timeStamp") timeStamp: Long,
        @Field("hash") hash : String,
        @Field("deviceId") deviceId : String,
        @Field("deviceName") deviceName : String = "androidtv",
        @Field("host") host: String = HOST_NAME_COUNTRY_CODE
    ) : Single<LoginData>
}
