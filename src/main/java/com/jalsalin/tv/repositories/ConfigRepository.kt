/*
 * Loads global and per-country config through Retrofit on the IO scheduler and delivers results on
 * the Android main thread. The global load also syncs feature flags before emitting.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.models.ConfigData
import com.jalsalin.tv.utils.FeatureFlag
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ConfigRepository {

    /**
     * This is a getter, not a stored value, so every access calls create again.
     */
    private val mainService: MainRetrofitService
        get() = RetrofitService.api.create(MainRetrofitService::class.java)

    private val globalService: MainRetrofitService
        get() = RetrofitService.globalApi.create(MainRetrofitService::class.java)

    fun loadConfigData(): Single<ConfigData> {
        return globalService.getData()
                .map { data ->
                    FeatureFlag.sync(data.config.featureFlags)
                    data
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    fun loadCountryConfigData(): Single<ConfigData> {
        return mainService.getCountryConfigData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Makes the same request, passing the email as a named argument.
     */
    fun loadCountryConfigData(email:String): Single<ConfigData> {
        return mainService.getCountryConfigData(email = email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
