/*
 * Wraps two calls of the Triton Retrofit service. Each is returned as a Single that runs the
 * request on the IO scheduler and delivers the raw response on the Android main thread.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.TritonRetrofitService
import com.jalsalin.tv.utils.Constants
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

class TritonRepository {
    private val service: TritonRetrofitService =  RetrofitService.tritonApi.create(TritonRetrofitService::class.java)

    fun callNewListener(sid: Int): Single<Response<ResponseBody>> {
        // Unix time in whole seconds, e.g. 1700000123456 ms becomes 1700000123.
        val currentTimeStamp = (System.currentTimeMillis() / 1000).toInt()
        return service.newListener(sid, Constants.TritonConfig.TRITON_VID, currentTimeStamp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The guid is passed through unchanged, with the same threading as callNewListener.
     */
    fun ping(guid: String): Single<Response<ResponseBody>> {
        return service.ping(guid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
