/*
 * Declares a Retrofit GET that loads activity cards from a full address given on each call, sent
 * with a SHOULD-CACHE header.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.networking.models.activities.ActivityCards

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface ActivitiesRetrofitService {

    @Headers("SHOULD-CACHE:1")
    @GET
    fun getActivities(
        @Url url: String
    ): Single<ActivityCards>
}
