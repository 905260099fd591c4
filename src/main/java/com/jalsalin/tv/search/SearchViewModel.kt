/*
 * Loads recent searches off the main thread and publishes them through the searches LiveData.
 * loadRecentSearches reads RecentSearches on the io scheduler, delivers the result on the main
 * thread, and returns the same lazily created LiveData on each call.
 */
package com.jalsalin.tv.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalsalin.tv.models.MediaItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads recent searches.
 */
class SearchViewModel : ViewModel() {

    val searches: MutableLiveData<List<MediaItem>> by lazy {
        MutableLiveData<List<MediaItem>>()
    }

    fun loadRecentSearches(): MutableLiveData<List<MediaItem>> {
        Single.fromCallable { RecentSearches.get() }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    searches.value = response
                }, {
                    // A failed read publishes null, so observers must handle null as well as a
                    // list.
                    searches.value = null
                })
        return searches
    }
}
