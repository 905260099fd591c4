/*
 * Wraps a keyword search from a Retrofit service in a Single of SearchResult. The network call
 * runs on the IO scheduler and the result arrives on the Android main thread. Any failure becomes
 * an empty result instead of an error.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.SearchRetrofitService
import com.jalsalin.tv.search.SearchHelper
import com.jalsalin.tv.search.SearchResult
import com.jalsalin.tv.utils.FeatureFlag
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchRepository {

    /**
     * The Retrofit proxy is built on the first search, not when the repository is constructed.
     */
    private val service by lazy {
        RetrofitService.api.create(SearchRetrofitService::class.java)
    }

    fun search(
        query: String
    ): Single<SearchResult> {
        // Feature flags are read on each call, so a flag change affects the next search;
        // onErrorReturn comes after observeOn, so the empty fallback also arrives on the main
        // thread.
        return service.search(
            keywords = query,
            countryCode = COUNTRY_CODE,
            track = FeatureFlag.ondemand,
            artist = FeatureFlag.artistRadio,
            station = FeatureFlag.liveRadio,
            playlist = FeatureFlag.playlistRadio,
            podcast = FeatureFlag.podcasts
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturn { SearchHelper.emptySearchResult() }
    }
}
