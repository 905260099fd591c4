/*
 * Both calls send GET requests to /lt and differ only in their query parameters. Each returns the
 * raw Response, so callers can read the status and body directly.
 */
package com.jalsalin.tv.networking.interfaces

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Stats retrofit service interface.
 *
 */
interface TritonRetrofitService {

    @GET("/lt")
    fun newListener(@Query("sid") sid: Int, @Query("vid") vid: String, @Query("cb") cb: Int)
            : Single<Response<ResponseBody>>

    @GET("/lt")
    fun ping(@Query("guid") guid: String): Single<Response<ResponseBody>>
}
