/*
 * Runs one search request across several content types and returns the result as an RxJava Single.
 */
package com.jalsalin.tv.networking.interfaces

import com.jalsalin.tv.search.SearchResult
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchRetrofitService {
    /**
     * keywords is marked encoded, so Retrofit inserts it verbatim and the caller must URL-encode
     * it first. countryCode has no default, and each Boolean flag is sent as the text true or
     * false.
     */
    @GET("/api/v3/search/all")
    fun search(
        @Query("keywords", encoded = true) keywords: String,
        @Query("startIndex") startIndex: Int = 0,
        @Query("maxRows") maxRows: Int = 10,
        @Query("countryCode") countryCode: String,
        @Query("track") track: Boolean = true,
        @Query("artist") artist: Boolean = true,
        @Query("bundle") bundle: Boolean = false,
        @Query("station") station: Boolean = true,
        @Query("featuredStation") featuredStation: Boolean = true,
        @Query("talkShow") talkShow: Boolean = false,
        @Query("keyword") keyword: Boolean = false,
        @Query("playlist") playlist: Boolean = true,
        @Query("podcast") podcast: Boolean = true,
        @Query("talkTheme") talkTheme: Boolean = false
    ): Single<SearchResult>
}
